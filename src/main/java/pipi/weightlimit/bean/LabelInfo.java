/*
 * Describes one body label by its numeric id, its name and whether it is ticked; it is
 * Serializable so it can be passed as a whole object.
 */
package pipi.weightlimit.bean;

import java.io.Serializable;

/**
 * 标签信息
 *
 */
public class LabelInfo implements Serializable{

    private int bodylabelid;//身体标签的id
    private String labelname;//身体标签的名称
    private boolean selectedFlag;//标签是否被勾选

    public int getBodylabelid() {
        return bodylabelid;
    }

    public void setBodylabelid(int bodylabelid) {
        this.bodylabelid = bodylabelid;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    /**
     * The boolean getter is named getSelectedFlag rather than isSelectedFlag, so callers must use
     * that name.
     */
    public boolean getSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }
}
