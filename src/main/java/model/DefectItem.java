/*
 * Holds one defect entry whose type and text are fixed at construction, plus a comment and a
 * checked flag that callers may change later, and renders all four as a readable string.
 */
package model;

import app.registration.net.RealmHelper;

public final class DefectItem {
    public final int typeOfDefect;
    public final String defect;
    public String comment;
    public boolean checked;

    /**
     * New items always start with an empty comment and unchecked, so only the type and text come
     * from the caller.
     */
    public DefectItem(int typeOfDefect, String defect) {
        this.typeOfDefect = typeOfDefect;
        this.defect = defect;
        this.comment = "";
        this.checked = false;
    }

    @Override
    public final String toString() {
        // The mutable fields are read once into locals, so the string is built from a single
        // reading of them.
        String comment = this.comment;
        boolean checked = this.checked;
        StringBuilder sb = new StringBuilder("DefectItem(typeOfDefect=");
        sb.append(this.typeOfDefect);
        sb.append(", defect='");
        RealmHelper.appendAll(sb, this.defect, "', comment=", comment, ", isChecked=");
        sb.append(checked);
        sb.append(")");
        return sb.toString();
    }
}
