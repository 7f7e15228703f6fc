/*
 * Lists three verify modes; Quick and Nomal override toString with their own names, while un keeps
 * the default.
 */
package billing;

import androidx.annotation.NonNull;

/**
 * 订单的校验方式
 * */
public enum VerifyMode {
    un, Quick{
        @NonNull
        @Override
        public String toString() {
            return "Quick";
        }
    }, Nomal{
        @NonNull
        @Override
        public String toString() {
            return "Nomal";
        }
    }
}
