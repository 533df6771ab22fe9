/*
 * Wraps the list of body labels under bodyLabel; it is Serializable, and so is each LabelInfo it
 * holds.
 */
package pipi.weightlimit.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 标签信息列表
 *
 */
public class LabelInfoList implements Serializable{
    private List<LabelInfo> bodyLabel;

    public List<LabelInfo> getBodyLabel() {
        return bodyLabel;
    }

    public void setBodyLabel(List<LabelInfo> bodyLabel) {
        this.bodyLabel = bodyLabel;
    }
}
