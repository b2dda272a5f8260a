package co.valmera.app.ui.tutor.couponManagement.couponModels;

/**
 * The server's answer about one coupon: the coupon, and for a code check whether the code is free.
 */
public class CouponBaseModel {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private CouponListModel coupon;
        private Boolean available;

        public CouponListModel getCoupon() { return coupon; }
        public Boolean getAvailable() { return available; }
    }
}
