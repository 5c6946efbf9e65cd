/*
 * Lists the file messages handed in by the host activity in an expandable list, grouped by
 * document type. setData sorts the messages newest first and starts initData. Its run step reads
 * each message's file name, classifies it with getFileType and builds an ordered map of the
 * non-empty groups. postForeground then shows that map through ExpandableListAdapter, or shows the
 * empty view. Because postForeground uses the views found in initView, setData has to come after
 * onActivityCreated. The static helpers map a file name to a type or an icon by checking fixed
 * extension lists in a set order.
 */
package cn.com.peltevel.fiberhome.im.attachFile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.document.FilePickerConst;
import cn.com.peltevel.fiberhome.util.document.Utils;

import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DocumentFragment extends FileBaseFragment {

    private View rootView;
    private ExpandableListAdapter adapter;
    private ExpandableListView expandableListView;
    private View loadingView;
    private View emptyView;
    /**
     * Holds the list given to setData, which is sorted in place, so the caller's list is reordered
     * too.
     */
    private List<EMMessage> fileMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated only on the first call and returned unchanged afterwards, so the views found in
        // initView stay the ones shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_document,
                    container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    protected void refresh(int position) {
        this.position=position;
    }

    @Override
    protected void setData(List<EMMessage> msgs) {
        fileMsg=msgs;
        // Orders newest first by comparing the long times instead of subtracting them, so a large
        // gap cannot overflow an int result; times 100, 300, 200 become 300, 200, 100, and equal
        // times keep their relative order because Collections.sort is stable.
        Collections.sort(fileMsg, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage o1, EMMessage o2) {
                return (o1.getMsgTime()>o2.getMsgTime()?-1:(o1.getMsgTime()<o2.getMsgTime()?1:0));
            }
        });
        initData();
    }

    private void initView() {
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.listview);
        loadingView = rootView.findViewById(R.id.loadingView);
        emptyView =  rootView.findViewById(R.id.empty_lay);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one group is open at a time; with groups
                // WORD, PPT, PDF, expanding PPT collapses WORD and PDF.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe in the activity is enabled only when the list is at its very top, meaning
                // the first row's top is at 0 or there are no rows at all; the host must be a
                // SelectFileActivity for these casts.
                if(firstVisibleItem == 0 && (expandableListView.getChildAt(0) == null ||
                        expandableListView.getChildAt(0).getTop() == 0)){
                    ((SelectFileActivity)getActivity()).setSwipeEnabledTrue();
                }else{
                    ((SelectFileActivity)getActivity()).setSwipeEnabledFalse();
                }
            }
        });
        // Stays visible until the postForeground step of initData hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void initData(){
       BGTaskExecutors.executors().post(new AsyncRunnable<LinkedHashMap<String,List<EMMessage>>>() {
           @Override
           public LinkedHashMap<String,List<EMMessage>> run() {
               // Reads the list already sorted in setData, so every group keeps the newest-first
               // order.
               List<EMMessage> list =fileMsg;
               LinkedHashMap<String,List<EMMessage>> map=new LinkedHashMap<>();
               List<EMMessage> excelList = null;
               List<EMMessage> wrodList = null;
               List<EMMessage> pptList = null;
               List<EMMessage> pdfList = null;
               // Each message's custom content is parsed into a FileInfo and classified by its
               // name; TXT and unknown names match none of the four branches and end up in no
               // group.
               for (EMMessage temp : list) {
                   EaseMsgHelper.FileInfo fileInfo = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(temp), EaseMsgHelper.FileInfo.class);
                   if(getFileType(fileInfo.name) == FilePickerConst.FILE_TYPE.EXCEL){
                       if(excelList == null)
                           excelList = new ArrayList<>();
                       excelList.add(temp);
                   }else if(getFileType(fileInfo.name) == FilePickerConst.FILE_TYPE.WORD){
                       if(wrodList == null)
                           wrodList = new ArrayList<>();
                       wrodList.add(temp);
                   }else if(getFileType(fileInfo.name) == FilePickerConst.FILE_TYPE.PPT){
                       if(pptList == null)
                           pptList = new ArrayList<>();
                       pptList.add(temp);
                   }else if(getFileType(fileInfo.name) == FilePickerConst.FILE_TYPE.PDF){
                       if(pdfList == null)
                           pdfList = new ArrayList<>();
                       pdfList.add(temp);
                   }
               }
               // Keys go in as WORD, PPT, EXCEL, PDF, and the LinkedHashMap keeps that order as
               // the shown group order; only types with at least one file get a key, so only PDF
               // and Word files give the groups WORD then PDF.
               if(wrodList!=null){
                   map.put("WORD",wrodList);
               }
               if(pptList!=null){
                   map.put("PPT",pptList);
               }
               if(excelList!=null){
                   map.put("EXCEL",excelList);
               }

               if(pdfList!=null){
                   map.put("PDF",pdfList);
               }
               return map;
           }

           @Override
           public void postForeground(LinkedHashMap<String,List<EMMessage>> map) {
               loadingView.setVisibility(View.GONE);
               // If nothing matched, the empty view is shown and an earlier adapter is removed.
               if(map.size()==0){
                   emptyView.setVisibility(View.VISIBLE);
                   if(adapter!=null){
                       adapter=null;
                       expandableListView.setAdapter(adapter);
                   }
               }else {
                   emptyView.setVisibility(View.GONE);
                   // Splits the map into two parallel lists, with the group name at index i and
                   // its messages at index i, which is the pairing ExpandableListAdapter relies
                   // on.
                   List<List<EMMessage>> list=new ArrayList<>();
                   List<String> group=new ArrayList<>();
                   Set<String> set=map.keySet();
                   for (String temp:set){
                       group.add(temp);
                       list.add(map.get(temp));
                   }
                   adapter = new ExpandableListAdapter(getActivity(), group, list);
                   expandableListView.setAdapter(adapter);
                   // The map is non-empty here, so index 0 exists; it is WORD whenever any Word
                   // file is present.
                   expandableListView.expandGroup(0);
               }
           }
       });
    }

    /**
     * Returns UNKNOWN for null or empty names, and otherwise the first of Excel, Word, PPT, PDF
     * and TXT whose extension list matches, so this check order decides any name that fits more
     * than one list.
     */
    public static FilePickerConst.FILE_TYPE getFileType(String path) {
        if(TextUtils.isEmpty(path)){
            return FilePickerConst.FILE_TYPE.UNKNOWN;
        }else if(isExcelFile(path)){
            return FilePickerConst.FILE_TYPE.EXCEL;
        }else if(isDocFile(path)){
            return FilePickerConst.FILE_TYPE.WORD;
        }else if(isPPTFile(path)){
            return FilePickerConst.FILE_TYPE.PPT;
        }else if(isPDFFile(path)){
            return FilePickerConst.FILE_TYPE.PDF;
        }else if(isTxtFile(path)){
            return FilePickerConst.FILE_TYPE.TXT;
        }else {
            return FilePickerConst.FILE_TYPE.UNKNOWN;
        }
    }
    /**
     * 根据文件后缀获取对应的图标
     *
     */
    public static int getFileRes(String path){
        // Falls back to the launcher icon for an empty path and for names that match none of the
        // four lists, TXT included.
        int iconRes = R.drawable.ic_launcher;

        if(TextUtils.isEmpty(path))
            return iconRes;

        Utils.getFileExtension(new File(path));
        if(isExcelFile(path)){
            iconRes = R.drawable.ic_excel;
        }else if(isDocFile(path)){
            iconRes = R.drawable.ic_word_;
        }else if(isPPTFile(path)){
            iconRes = R.drawable.ic_ppt;
        }else if(isPDFFile(path)){
            iconRes = R.drawable.ic_pdf;
        }
        return iconRes;
    }

    /**
     * Each is* helper builds its own extension array and leaves matching the path against it to
     * Utils.contains.
     */
    public static boolean isExcelFile(String path){
        String[] excel = new String[]{"xls","xlsx"};
        return Utils.contains(excel, path);
    }

    public static boolean isDocFile(String path){
        String[] word = new String[]{"doc","docx","dot","dotx"};
        return Utils.contains(word, path);
    }

    public static boolean isPPTFile(String path){
        String[] ppt= new String[]{"ppt","pptx"};
        return Utils.contains(ppt, path);
    }

    public static boolean isPDFFile(String path){
        String[] pdf = new String[]{"pdf"};
        return Utils.contains(pdf, path);
    }

    public static boolean isTxtFile(String path) {
        String[] txt = new String[]{"txt"};
        return Utils.contains(txt, path);
    }

}
