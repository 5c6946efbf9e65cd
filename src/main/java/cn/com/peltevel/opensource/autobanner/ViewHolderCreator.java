package cn.com.peltevel.opensource.autobanner;

/**
 * Makes a new Holder for each page of an AutoBanner.
 */
public interface ViewHolderCreator {
    Object createHolder();
}
