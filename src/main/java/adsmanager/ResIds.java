/*
 * Four integer resource id constants, named by their order from first to fourth.
 */
package adsmanager;

public final class ResIds {
    public static final int resIdFirst = 2131165480;
    public static final int resIdFourth = 2131166190;
    public static final int resIdSecond = 2131165493;
    public static final int resIdThird = 2131166188;
}
