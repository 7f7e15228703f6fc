/*
 * Three visibility constants. Private and Public override toString to return their own names,
 * while un uses the default enum name.
 */
package com.zaldetec.juggle.common.utils;

import androidx.annotation.NonNull;

public enum Visibility {
    un,
    Private {
        @NonNull
        @Override
        public String toString() {
            return "Private";
        }
    },
    Public {
        @NonNull
        @Override
        public String toString() {
            return "Public";
        }
    }
}
