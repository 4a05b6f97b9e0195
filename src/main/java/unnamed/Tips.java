/*
 * Holds two fixed arrays of prompt strings, one of 14 and one of 5 entries, and returns one tip
 * from each array.
 */
package unnamed;

import java.util.Random;

public class Tips {

    public static String[] SINGING_TIPS = new String[]{
            "有歌能唱直须唱，莫待无歌空哼哼",
            "平时话挺多，咋不讲哩",
            "发布一下，我们就是同一条船的人了",
            "没事就翻翻相册",
            "话不能憋着，憋多了消化不良",
            "不发一个，怎么知道自己有粉丝",
            "你不发，我不发，粉丝等的苦哈哈",
            "生活不分享，就成了一个人的孤独",
            "谁说没有意义就不是意义",
            "零零碎碎，也是生活的光点",
            "能把你最喜欢的歌唱给我听吗？",
            "喜欢听你的碎碎念",
            "最近有没有搞笑的故事，分享我一个呗",
            "你觉不觉得下面的按钮很好看",
    };


    public static String[] RECORDING_TIPS = new String[]{
            "有线耳机录制，效果更棒哦~",
            "巧用提词板，避免忘词尴尬",
            "清晰的声音，是引人倾听的基础",
            "录音时长10s~60s，注意节奏哦~",
            "安静的环境，更能凸显你的声线",
    };


    /**
     * nextInt(length) always picks a valid index while the array is non-empty, with each entry
     * equally likely. A new Random is created on each call.
     */
    public static String randomSingingTip() {
        Random random = new Random();
        int index = random.nextInt(SINGING_TIPS.length);
        return SINGING_TIPS[index];
    }


    /**
     * index must be 0 to 4 for the current array; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String recordingTip(int index) {
        Random random = new Random();
        return RECORDING_TIPS[index];
    }
}
