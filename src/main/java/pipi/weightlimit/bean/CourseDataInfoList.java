/*
 * Holds a list of CourseDataInfo entries under the field document, with a plain getter and setter.
 */
package pipi.weightlimit.bean;

import java.util.List;

public class CourseDataInfoList {
    private List<CourseDataInfo> document;

    public List<CourseDataInfo> getDocument() {
        return document;
    }

    public void setDocument(List<CourseDataInfo> document) {
        this.document = document;
    }
}
