/*
 * Gives callers the backing list of items, of any element type.
 */
package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import java.util.List;

/**
 * list 数据适配器
 */
public interface AbstructProvider {

    public List<?> getList();
    
}
