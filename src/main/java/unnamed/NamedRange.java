/*
 * Serializable holder for a named float interval with start and end, plus scale factors that
 * default to 1 and an offset that defaults to 0. Only name, start and end have setters.
 */
package unnamed;

import java.io.Serializable;

/**
 * 坐标区间名称
 */
public class NamedRange implements Serializable {

    public String name;
    public float start;
    public float end;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float offset = 0f;

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(float start) {
        this.start = start;
    }




    public String getName() {
        return name;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getStart() {
        return start;
    }


    /**
     * Length is the absolute span truncated to an int: start 2.5 and end 10 give 7.
     */
    public int getLength() {
        return (int) Math.abs(end - start);
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public float getEnd() {
        return end;
    }

    public float getOffset() {
        return offset;
    }
}
