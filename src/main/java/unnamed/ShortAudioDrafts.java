/*
 * Holds one short audio draft as a Serializable record: images, text, audio, subtitles, subtitle
 * styling, file paths and selection and publish flags. compareTo sorts drafts by createTime with
 * the newest first. equals keeps Object identity, and toString prints only the image, audio and
 * subtitle fields.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.qk.right.module.audiotool.SubTitleEffectInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ShortAudioDrafts implements Serializable,Comparable {
    public ArrayList<String> imageByteList;

    public String des;

    public int audioDur;
    public String audioUrl;
    public ArrayList<Segment> subtitleList;
    public long subtitleEffectId;
    public SubTitleEffectInfo subTitleEffectInfo;
    public String dryAudioPath;

    public String title;
    public long createTime;
    public String remark;
    public String sourcePath;
    public String outputPath;
    public String coverPath;
    public String videoPath;
    public boolean isSelected;
    public boolean isPublished;
    /**
     * Subtitle style of the work (font name and colours) and whether the subtitle effect is shown.
     */
    public String fontName;
    public String fontColor;
    public String strokeColor;
    public boolean showEffect;
    /**
     * Whether the user picked a cover of their own (remark holds its url).
     */
    public boolean hasCover;

    // newest drafts first
    @Override
    public int compareTo(Object o) {
        // Example: a draft with createTime 200 compared with one at 100 returns -1, so the 200
        // draft sorts ahead of it.
        int ret = 0;
        // compareTo throws a RuntimeException when it is given anything other than a
        // ShortAudioDrafts.
        if (!(o instanceof ShortAudioDrafts))
            throw new RuntimeException("传入的数据类型不一致");
        if (this.createTime > ((ShortAudioDrafts) o).createTime)
            ret = -1;
        else if (this.createTime < ((ShortAudioDrafts) o).createTime)
            ret = 1;
        else ret = 0;
        return ret;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two drafts are equal only when they are the same instance, so compareTo can return 0 for
        // distinct drafts that share a createTime.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Output stops at dryAudioPath; title, paths, timestamps and flags are left out.
        return "ShortAudioDrafts{" +
                "imageByteList=" + imageByteList +
                ", des='" + des + '\'' +
                ", audioDur=" + audioDur +
                ", audioUrl='" + audioUrl + '\'' +
                ", subtitleList=" + subtitleList +
                ", sutitleEffectId=" + subtitleEffectId +
                ", subTitleEffectInfo=" + subTitleEffectInfo +
                ", dryAudioPath='" + dryAudioPath + '\'' +
                '}';
    }
}
