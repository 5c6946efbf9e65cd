/*
 * Wraps one list row for InfoAdapter: the model object, the InfoLayoutType that picks its view
 * holder, free-form params for holders, and flags for clicking and the separator line.
 * infoToLayoutData builds these rows from NewInfo objects.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import cn.com.peltevel.fiberhome.http.response.NewInfo;

import java.util.Map;

/**
 * 资讯layout的data
 */
public class InfoLayoutData {
    public InfoLayoutType layoutType;
    /**
     * 数据模型
     *
     */
    public Object data;
    /**
     * 自己定义的一些参数,可以分别在不同的viewholder中使用
     */
    public Map<String, Object> params;

    /**
     * 是否禁用点击
     */
    public boolean disable;
    /**
     * 是否显示分割线
     */
    public boolean showSeparatorLine = true;

    /**
     * Two rows are equal when their layout types match and their data objects are equal. A row
     * with null data equals only itself.
     */
    @Override
    public boolean equals(Object o) {

        if(o == this){
            return true;
        }
        if(!(o instanceof InfoLayoutData)){
            return false;
        }
        InfoLayoutData infoLayoutData = (InfoLayoutData)o;
        if(infoLayoutData.layoutType != this.layoutType){
            return false;
        }
        if(data == null || !data.equals(infoLayoutData.data)){
            return false;
        }
        return true;
    }

    /**
     * objectType is checked first: 3 gives a disabled VIDEO_BIG and 2 gives ACTIVITY_NORMAL.
     * Otherwise layout is checked, then type. For example, objectType 1 with layout 2 gives
     * INFO_BIGIMG, while objectType 1 with layout 0 and type 6 gives VIDEO_SMALL.
     */
    public static InfoLayoutData infoToLayoutData(NewInfo newInfo){

        if (newInfo.objectType == 3) {
            InfoLayoutData layoutData = new InfoLayoutData();
            layoutData.data = newInfo;
            layoutData.layoutType = InfoLayoutType.VIDEO_BIG;
            layoutData.disable = true;
            return layoutData;
        }

        if(newInfo.objectType == 2){
            InfoLayoutData layoutData = new InfoLayoutData();
            layoutData.data = newInfo;
            layoutData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
            return layoutData;
        }

        InfoLayoutData layoutData = new InfoLayoutData();
        layoutData.data = newInfo;
        if(newInfo.layout == 6){
            layoutData.layoutType = InfoLayoutType.INFO_TEXT; //纯文
        }else if(newInfo.layout == 3){
            layoutData.layoutType = InfoLayoutType.INFO_IMGS;//多图
        }else if(newInfo.layout == 2){
            layoutData.layoutType = InfoLayoutType.INFO_BIGIMG;
        } else if(newInfo.type == 3 || newInfo.type == 6){
            layoutData.layoutType = InfoLayoutType.VIDEO_SMALL;//视频
        } else{
            layoutData.layoutType = InfoLayoutType.INFO_NORMAL;
        }

        return layoutData;
    }
}
