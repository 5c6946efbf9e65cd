package cn.com.peltevel.fiberhome.moudle;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.FirstPageActivity;

/**
 * The guide pages shown once the service agreement is accepted: swipe through them, then the
 * button on the last one goes on to the phone login.
 */
public class DaoHangPageActivity extends BaseActivity {
    private static final int[] PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_daohang_page;
    }

    @Override
    protected void initView() {
        final View enter = findViewById(R.id.btn_enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstPageActivity.toActivity(DaoHangPageActivity.this, true);
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
    }
}
