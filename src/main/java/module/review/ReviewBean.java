/*
 * Carries an id, name, meaning, small image, unit name, index and success text as public fields on
 * a ResponseData; release() nulls id, name, meaning, imageSmall and unitname, zeroes index, then
 * calls the parent's release and callGC.
 */
package module.review;

import module.common.bean.ResponseData;

public class ReviewBean extends ResponseData {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String meaning;
    public String imageSmall;
    public String unitname;
    public int index;
    public String success;

    @Override
    public void release() {
        this.id = null;
        this.name = null;
        this.meaning = null;
        this.imageSmall = null;
        this.unitname = null;
        this.index = 0;
        super.release();
        callGC();
    }
}
