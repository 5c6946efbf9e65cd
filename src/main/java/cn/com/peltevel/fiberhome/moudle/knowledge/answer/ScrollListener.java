/*
 * Lets a container ask whether scrollable content sits at its top or bottom edge.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

public interface ScrollListener {

    boolean isScrollTop();

    boolean isScrollBottom();

}
