/*
 * Reuses the contact_listitem row for a fixed entry that shows only an icon and a label, both
 * taken from resource ids in ContactItemDataInfo. The department, divider and checkbox are hidden
 * once at construction. Like CompanyContactViewHolder, the factory stores the holder as the view
 * tag so an adapter can recover it from a recycled view.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.contacts.add.IHolder;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

public class CompanyItemViewHolder implements IHolder<ContactItemDataInfo> {
    //data
    private ContactItemDataInfo contact;

    //UI
    private TextView nameTV;
    private AvatarTextImageView headeIconIV;

    //view
    private View view;

    public static CompanyItemViewHolder createContactViewHolder(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_listitem, viewGroup, false);
        CompanyItemViewHolder contactViewHolder = new CompanyItemViewHolder(view);
        view.setTag(contactViewHolder);
        return contactViewHolder;
    }

    public CompanyItemViewHolder(View view) {
        super();
        this.view = view;
        initView();
    }

    /**
     * Fails fast with a RuntimeException when the view is null, before any findViewById call.
     */
    private void initView() {
        if (view == null) {
            throw new RuntimeException("A non null view to a contact view holder is not allowed!");
        }
        headeIconIV = (AvatarTextImageView) view.findViewById(R.id.contact_avatar);
        nameTV = (TextView) view.findViewById(R.id.contact_name);
        // These parts are hidden here, once, and never shown again by this holder.
        view.findViewById(R.id.contact_relation).setVisibility(View.GONE);
        view.findViewById(R.id.divide_line).setVisibility(View.GONE);
        view.findViewById(R.id.contact_check).setVisibility(View.GONE);
    }

    @Override
    public void setData(ContactItemDataInfo obj, boolean isSelected) {
        this.contact = obj;
        // itemResId is a drawable resource id, not a URL.
        headeIconIV.setImage(MyApplication.getApplication(), contact.itemResId);
        // itemNameId goes to the setText overload that takes a string resource id.
        nameTV.setText(contact.itemNameId);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public ContactItemDataInfo getData() {
        return contact;
    }

}
