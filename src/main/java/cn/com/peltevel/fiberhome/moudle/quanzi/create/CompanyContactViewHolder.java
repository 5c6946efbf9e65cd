/*
 * Binds a company contact's avatar, name and department into the shared contact_listitem row. It
 * also exposes the checkbox state, the divider and a search highlight. The factory tags the
 * inflated view with its holder so an adapter can recover the holder from a recycled view.
 * highLightText must run after setData, because it searches contact.name and restyles the text
 * that setData put in nameTV.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.moudle.contacts.add.IHolder;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

public class CompanyContactViewHolder implements IHolder<Response073.UserInfo> {
    //UI
    private ImageView checkBox;
    private TextView nameTV;
    private TextView relationTV; // 部门
    private AvatarTextImageView headeIconIV;
    private View bottomLine;

    //data
    private Response073.UserInfo contact;

    //view
    private View view;

    /**
     * Inflates without attaching to the parent and stores the holder as the view tag, so the
     * caller can retrieve it later through getTag.
     */
    public static CompanyContactViewHolder createCompanyContactViewHolder(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_listitem, viewGroup, false);
        CompanyContactViewHolder contactViewHolder = new CompanyContactViewHolder(view);
        view.setTag(contactViewHolder);
        return contactViewHolder;
    }

    public CompanyContactViewHolder(View view) {
        super();
        this.view = view;
        headeIconIV = (AvatarTextImageView) view.findViewById(R.id.contact_avatar);
        nameTV = (TextView) view.findViewById(R.id.contact_name);
        relationTV = (TextView) view.findViewById(R.id.contact_relation);
        checkBox = (ImageView) view.findViewById(R.id.contact_check);
        bottomLine = view.findViewById(R.id.divide_line);
    }

    @Override
    public void setData(Response073.UserInfo obj, boolean isSelected) {
        this.contact = obj;
        // The avatar URL is built from txpic, with a default drawable, and the contact's name is
        // passed in as well.
        headeIconIV.setImage(MyApplication.getApplication(), ResServer.getAbsCommResUrl(contact.txpic), R.drawable.ic_default_avatar, 4, contact.name, 14);
        nameTV.setText(contact.name);
        // The department line is made visible on every bind, since the same layout may have had it
        // hidden.
        relationTV.setVisibility(View.VISIBLE);
        relationTV.setText(contact.department);
    }

    public void setState(boolean enabled, boolean checked) {
        checkBox.setEnabled(enabled);
        checkBox.setSelected(checked);
    }

    /**
     * State 1 disables the checkbox. Any other value enables it, and only state 3 shows it as
     * selected.
     */
    public void setState(int state) {
        if (state == 1) {
            checkBox.setEnabled(false);
        } else {
            checkBox.setEnabled(true);
            checkBox.setSelected(state == 3);
        }
    }

    public void showDividerLine(boolean isShow) {
        if (isShow) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }

    public void highLightText(String highLightStr) {
        if (!TextUtils.isEmpty(highLightStr)) {
            // The search is case-sensitive and only the first match is coloured. The offsets come
            // from contact.name, but the span is applied to nameTV's text; these line up because
            // setData put the name there.
            int index = contact.name.indexOf(highLightStr);
            if (index >= 0) {
                SpannableStringBuilder styled = new SpannableStringBuilder(nameTV.getText());
                styled.setSpan(new ForegroundColorSpan(nameTV.getContext().getResources().getColor(R.color.searchHighLight)),
                        index, index + highLightStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTV.setText(styled);
            }
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Response073.UserInfo getData() {
        return contact;
    }
}
