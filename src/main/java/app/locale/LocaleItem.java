/*
 * Holds one locale entry with a code, list position, kind and enabled flag. Equality and hashing
 * use only the code, so items with the same code but different positions or kinds count as equal
 * in sets and maps. Items of a special kind stay enabled both after construction and after
 * setEnabled.
 */
package app.locale;

import java.util.Objects;

public class LocaleItem {
    public boolean enabled = true;

    public String code;
    public int position;
    public int kind;

    public LocaleItem(int kind, String code, int position) {
        this.code = code;
        this.position = position;
        this.kind = kind;
        if (isSpecialKind()) this.enabled = true;
    }

    public String getCode() {
        return this.code;
    }

    public int getPosition() {
        return this.position;
    }

    // Items of kind 6 or 36 can never be disabled
    public boolean isSpecialKind() {
        return kind == 6 || kind == 36;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setPosition(int i) {
        this.position = i;
    }

    /**
     * Only code is compared. Position, kind and the enabled flag are ignored, which matches
     * hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LocaleItem item = (LocaleItem) obj;
        if (!Objects.equals(this.code, item.code)) {
            return false;
        }
        return true;
    }

    /**
     * Calling setEnabled(false) on an item of kind 6 or 36 still leaves enabled set to true.
     */
    public void setEnabled(boolean z) {
        this.enabled = z;
        if (isSpecialKind()) {
            this.enabled = true;
        }
    }

    @Override
    public int hashCode() {
        String str = this.code;
        return str != null ? str.hashCode() : 0;
    }
}
