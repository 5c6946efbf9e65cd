/*
 * Builds the view for one questionnaire question from a Topic and turns the user's input back into
 * Answer objects. The constructor inflates the layout and calls initView. initView picks a mode by
 * type: a selectable option list for single or multiple choice, or a length-limited text box for
 * type 3. It also marks earlier answers as selected and installs the click handler. The option
 * objects from topic.optionList are shared with the adapter and changed in place (isSelect,
 * inputString) by clicks and typing. getResult later reads those flags or the text box back out.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.SuperLinker;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WenJuanView {
    private LinearLayout rootView;
    private List<Topic.Option> temp;
    private ListView mListView;
    private EditText question;
    private MyAdapter myAdapter;
    /**
     * Holds the chosen option ids as text, one id for single choice and ids each followed by a
     * comma for multiple choice (for example "5,8,"). getResult only tests it for emptiness and
     * then reads the isSelect flags. It is set to null when a single choice is cleared.
     */
    private String result = "";
    private TextView title;
    private View view;
    private Context context;
    private int type;// 1：单选，2：多选，3：文字
    private Topic topic;
    private List<Topic.Answer> resultList;

    public WenJuanView(Context context, int type, Topic topic, List<Topic.Answer> list) {
        this.context = context;
        this.type = type;
        this.topic = topic;
        this.temp = topic.optionList;
        view = View.inflate(context, R.layout.layout_wenjuan, null);
        resultList = list;
        initView();
    }

    public View getContentView() {
        return view;
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Returns null, not an empty list, when nothing is answered. For choices it emits one Answer
     * per option whose isSelect is true, in list order, and copies typed text only for fill-in
     * (isBlank) options.
     */
    public List<Topic.Answer> getResult() {
        List<Topic.Answer> temp = null;
        if (type == 3) {
            String content = question.getText().toString();
            if (!MyTextUtils.isEmpty(content)) {
                temp = new ArrayList<Topic.Answer>();
                Topic.Answer answer = new Topic.Answer();
                answer.topicType = 3;
                answer.topicId = "" + topic.id;
                answer.content = content;
                temp.add(answer);
            }
        } else {
            // The result string gates the whole choice branch, so it must be kept in step with the
            // isSelect flags by the click handler and by initView.
            if (!MyTextUtils.isEmpty(result)) {
                temp = new ArrayList<Topic.Answer>();
                List<Topic.Option> itemList = myAdapter.getList();
                for (int i = 0; i < itemList.size(); i++) {
                    Topic.Option option = itemList.get(i);
                    if (option.isSelect == true) {
                        Topic.Answer answer = new Topic.Answer();
                        answer.optionId = "" + option.id;
                        answer.topicType = type;
                        answer.topicId = "" + topic.id;
                        if (option.isBlank) {
                            answer.setContent(option.inputString);
                        }
                        temp.add(answer);
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Must run after the layout is inflated, since it looks up the child views and fills them from
     * the topic.
     */
    private void initView() {
        rootView = view.findViewById(R.id.wenjuan_view);// 问卷单个view
        mListView = view.findViewById(R.id.activity_wenjuan_mlistView);
        question = view.findViewById(R.id.activity_wenjuan_question);
        title = view.findViewById(R.id.wenjuan_title);
        // Html.fromHtml colours only the mode suffix. For example, maxItem 3 and minItem 1 give
        // the suffix "(最多选3项,最少选1项)". Type 3 uses plain text with the answerNum limit.
        if (type == 1) {
            title.setText(Html.fromHtml(topic.title + "<font color = #0079FE>(单选)</font>"));
        } else if (type == 2) {
            title.setText(Html.fromHtml(topic.title + "<font color = #0079FE>(最多选" + topic.maxItem + "项,最少选" + topic.minItem + "项)</font>"));
        } else if (type == 3) {
            title.setText(topic.title + "(最多" + topic.answerNum + "字)");
        }
        if (type == 3) {
            question.setVisibility(View.VISIBLE);
            // Caps the typed answer at answerNum characters using the filter defined below.
            question.setFilters(new InputFilter[]{new MaxTextLengthFilter(topic.answerNum)});
            mListView.setVisibility(View.GONE);
            // Only the first earlier answer's content is restored into the text box.
            if (resultList != null && resultList.size() > 0) {
                question.setText(resultList.get(0).content);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            question.setVisibility(View.GONE);
            // Pre-selects options whose id, as a string, equals an earlier answer's optionId. For
            // single choice, result ends up as the last matching id; for multiple choice, each
            // match appends "id,".
            if (resultList != null) {
                for (Topic.Option option : temp) {
                    if (resultList != null && resultList.size() > 0) {
                        for (Topic.Answer answer : resultList) {
                            if (answer.optionId.equals("" + option.id)) {
                                option.isSelect = true;
                                if (option.isBlank) {
                                    option.inputString = answer.content;
                                }
                                if (type == 1) {
                                    result = "" + answer.optionId;
                                } else {
                                    result = result + answer.optionId + ",";
                                }
                            }
                        }
                    }
                }
            }
            // The adapter wraps the same temp list, so the flags set above are what it draws and
            // what clicks change.
            myAdapter = new MyAdapter(context, temp);
            mListView.setAdapter(myAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The previous state is read before all flags are cleared. Tapping the
                    // selected option therefore leaves nothing selected, and tapping another moves
                    // the selection to it.
                    if (type == 1) {
                        boolean isCheck = myAdapter.getList().get(position).isSelect;
                        List<Topic.Option> itemList = myAdapter.getList();
                        for (Topic.Option option : itemList) {
                            option.isSelect = false;
                        }
                        myAdapter.getList().get(position).isSelect = isCheck ? false : true;
                        myAdapter.notifyDataSetChanged();
                        if (!isCheck) {
                            result = "" + myAdapter.getList().get(position).id;
                        } else {
                            result = null;
                        }
                    } else {
                        // checkNum is counted only when selecting: the options already selected
                        // plus one for the tapped option. Deselecting leaves it at 0, so it is
                        // never blocked. For example, with maxItem 2 and two options selected,
                        // tapping a third gives 3 > 2, so a toast is shown and nothing changes.
                        // minItem is not checked here.
                        boolean isCheck = myAdapter.getList().get(position).isSelect;
                        int checkNum = 0;
                        if (!isCheck) {
                            for (Topic.Option option : myAdapter.getList()) {
                                if (option.isSelect) {
                                    checkNum++;
                                }
                            }
                            checkNum++;
                        }
                        if (checkNum > topic.maxItem) {
                            ToastUtil.showShort(context, "最多选择" + topic.maxItem + "项");
                        } else {
                            myAdapter.getList().get(position).isSelect = isCheck ? false : true;
                            myAdapter.notifyDataSetChanged();
                            List<Topic.Option> itemList = myAdapter.getList();
                            // Rebuilds result from scratch in list order after each toggle, so it
                            // matches the flags.
                            result = "";
                            for (int i = 0; i < itemList.size(); i++) {
                                if (itemList.get(i).isSelect) {
                                    result = result + myAdapter.getList().get(i).id + ",";
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Draws each option row with a select icon, its text, and an input box shown only for fill-in
     * options.
     */
    class MyAdapter extends MyBaseAdapter<Topic.Option> {
        public MyAdapter(Context context, List<Topic.Option> datas) {
            super(context, datas, R.layout.activity_activity_toupiao_wenzi_item);
        }

        @Override
        public void onInitView(View convertView, int position) {
            ImageView icon = (ImageView) get(convertView, R.id.toupiao_wenzi_item_icon);
            TextView content = (TextView) get(convertView, R.id.toupiao_wenzi_item_name);
            final EditText editText = (EditText) get(convertView, R.id.edittext);
            content.setText(getItem(position).content);
            if (getItem(position).isSelect) {
                icon.setImageResource(R.drawable.icon_data_select);
            } else {
                icon.setImageResource(R.drawable.icon_data_select2);
            }
            // Touching the input box lets the row's children take focus again, so the box can be
            // focused for typing inside the list row.
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    return false;
                }
            });
            // 触摸条目本身时阻止子控件获取焦点
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewGroup parent = (ViewGroup) v;
                    parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    return false;
                }
            });
            // The tag ties the reused input box to the option it currently shows, so typing goes
            // into that option's inputString.
            editText.setTag(getItem(position));
            editText.setText(getItem(position).inputString);
            if (getItem(position).isBlank) {
                editText.setVisibility(View.VISIBLE);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The option is read from the tag when the text changes, not captured at
                        // bind time, so it follows the row's current item.
                        Topic.Option bean = (Topic.Option) editText.getTag();
                        bean.inputString = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                editText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 自定义InputFilter，继承android.text.InputFilter接口,并实现filter(...)方法
     *
     */
    public class MaxTextLengthFilter implements InputFilter {
        /**
         * Maximum number of characters the whole field may hold.
         */
        private int mMaxLength;

        public MaxTextLengthFilter(int max) {
            mMaxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed. For example, with a
            // maximum of 10, 8 characters present, nothing replaced and 5 inserted, keep is 2.
            // That is less than 5, so a toast is shown and only the first 2 characters are kept.
            // keep of 0 or less returns "" to reject the input. keep at least the insert length
            // returns null to accept it unchanged.
            int keep = mMaxLength - (dest.length() - (dend - dstart));
            if (keep < end - start) {
                SuperLinker.showToast("最多只能输入" + mMaxLength + "个字");
            }
            return keep <= 0 ? "" : keep >= end - start ? null : source.subSequence(start, start + keep);
        }
    }
}
