/*
 * Renders a chat message that describes a file, using JSON stored in the message's
 * "msg_custom_content" attribute and parsed into a FileInfo. Its name and size fill two text
 * views, and the name's extension picks a type icon. inflateLayout picks the left or right layout
 * by flag, initView looks up the child views in that layout, and updateDisplay depends on those
 * fields to fill them in. It also wires the cover view so a tap opens the file preview page for
 * the current message and a long press hands the message to the listener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.FilePreviewActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMMessage;

public class CommonFileMsgViewHolder extends MsgViewHolderWrapper {

    private View viewCover;
    private TextView txFileName;
    private TextView txFileSize;
    private ImageView imgFileType;

    public CommonFileMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public CommonFileMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int size, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, size, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Any flag other than FLAG_LEFT or FLAG_RIGHT yields null; inflating with attachToRoot
        // false takes layout params from contentView without adding the view to it.
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_common_file_l, contentView, false)
                : (flag == FLAG_RIGHT ? (inflater.inflate(R.layout.recylcer_quanzi_chat_common_file_r, contentView, false)) : null);
    }

    @Override
    protected void initView() {
        super.initView();
        viewCover = view.findViewById(R.id.lay_cover);
        txFileName = (TextView) view.findViewById(R.id.tx_file_name);
        txFileSize = (TextView) view.findViewById(R.id.tx_file_size);
        imgFileType = (ImageView) view.findViewById(R.id.img_file_type);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        EMMessage message = getMsgObj();
        // A missing attribute becomes an empty string, and a null parse result is handled by the
        // else branch below.
        String content = message.getStringAttribute("msg_custom_content", "");
        EaseMsgHelper.FileInfo fileInfo = GsonUtils.fromJson(content, EaseMsgHelper.FileInfo.class);
        if (null != fileInfo) {
            txFileName.setText(fileInfo.name);
            txFileSize.setText(fileInfo.size);
            imgFileType.setImageResource(getThumbResourceIdForDifferentFileType(fileInfo.name));
        } else {
            // Both branches set every view, so a repeated updateDisplay never leaves an earlier
            // message's file name, size or icon on screen.
            txFileName.setText("");
            txFileSize.setText("");
            imgFileType.setImageResource(getThumbResourceIdForDifferentFileType(null));
        }

        // The listeners are reassigned on every update and call getMsgObj only when the event
        // fires, so they act on the message currently bound.
        viewCover.setOnClickListener(onFileClickListener);
        viewCover.setOnLongClickListener(onFileLongClickListener);
    }

    View.OnClickListener onFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EMMessage message = getMsgObj();
            // 打开文件预览页
            FilePreviewActivity.startActivity(getContext(), message);
        }
    };

    View.OnLongClickListener onFileLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (null != msgViewListener) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so the cover's click listener does not also
            // fire and open the preview.
            return true;
        }
    };

    /**
     * 不同文件类型显示不同的缩略图
     */
    public static int getThumbResourceIdForDifferentFileType(String fileName) {
        // Matching is by suffix and case-sensitive: "plan.docx" gets the word icon, "plan.PDF" or
        // "a.tar.gz" gets file_type_other, and a null name returns file_type_other at once.
        int resId = R.drawable.file_type_other;
        if (null == fileName) return resId;

        if (fileName.endsWith(".pdf")) {
            resId = R.drawable.file_type_pdf;
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            resId = R.drawable.file_type_word;
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            resId = R.drawable.file_type_excel;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            resId = R.drawable.file_type_ppt;
        } else if (fileName.endsWith(".zip") ||
                fileName.endsWith(".rar")) {
            resId = R.drawable.file_type_zip;
        } else if (fileName.endsWith(".3dm")) {
            resId = R.drawable.file_type_3dm;
        } else if (fileName.endsWith(".txt")) {
            resId = R.drawable.file_type_txt;
        } else if (fileName.endsWith(".mp4")) {
            resId = R.drawable.file_type_video;
        }

        return resId;
    }
}
