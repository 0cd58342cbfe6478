/*
 * Holds a unit title and an int id, and derives two display strings from the title: a short form
 * with every "Unit" replaced by "U", and a two-letter indicator.
 */
package module.review;

public class ReviewIndexBean {
    private String Title;
    private int unitid;
    public ReviewIndexBean(String one){
        Title = one;
    }
    public String getTitle(){
        String TitleStr="";
        TitleStr=Title.replaceAll("Unit","U");
        //Unit 1 --> U 1
        return TitleStr;
    }
    public String getUnitname(){
        return  Title;
    }
    public void setTitle(String name){
        Title = name;
    }
    public int getId(){
        return  unitid;
    }
    public void setId(int name){
        unitid = name;
    }
    public String getIndicator(){
        String alpha ="";
        // An empty title makes charAt(0) throw, and a null title throws here and in getTitle.
        alpha = Character.toString((Title.charAt(0))) + Character.toString(Character.toLowerCase((Title.charAt(0))));
        //Unit --> Uu
        return alpha;
    }
}
