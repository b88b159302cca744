package kd.taxc.rdesd.common.constant;

/**
 * licence常量
 */
public class RdesdLicenceConstant {

    /**
     * 是否开启特性licence校验
     */
    public static final boolean IS_OPEN_PARTICULARITY_LICENSE_CHECK = true;
}
