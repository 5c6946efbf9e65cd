package cn.com.peltevel.opensource.view.observablescrollview;

/**
 * Which way the last drag moved the content: UP (content scrolled up), DOWN, or STOP.
 */
public enum ScrollState {
    STOP, UP, DOWN
}
