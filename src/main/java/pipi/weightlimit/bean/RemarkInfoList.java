/*
 * Wraps a list of RemarkInfo notes under the field remark.
 */
package pipi.weightlimit.bean;

import java.util.List;

public class RemarkInfoList {

    private List<RemarkInfo> remark;

    public List<RemarkInfo> getRemark() {
        return remark;
    }

    public void setRemark(List<RemarkInfo> remark) {
        this.remark = remark;
    }
}
