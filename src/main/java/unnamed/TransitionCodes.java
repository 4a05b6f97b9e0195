/*
 * Maps short string codes to integer transition types and directions with string switches. A null
 * code throws NullPointerException, because a string switch calls hashCode.
 */
package unnamed;

/**
 * 解析切换函数和方向
 */

public class TransitionCodes {

    /**
     * UAD 1, TRA 2, EPD 3, ZOM 4, DPD 5, LEF 6, LAR 7, FUP 8；
     * RAN 随机返回 1 到 7，其他返回 0。
     */
    public static int parseTransitionType(String codes) {
        switch (codes) {
            case "UAD":
                return 1;
            case "TRA":
                return 2;
            case "EPD":
                return 3;
            case "ZOM":
                return 4;
            case "DPD":
                return 5;
            case "LEF":
                return 6;
            case "LAR":
                return 7;
            case "FUP":
                return 8;
            case "RAN":
                // Math.random() is in [0, 1), so the value falls in [1, 8) and the cast gives 1 to
                // 7; for example, 0.99 × 7 + 1 = 7.93 becomes 7. It never yields 8 (FUP) or 0.
                return (int) (Math.random() * 7.0 + 1.0);
            default:
                return 0;
        }
    }

    /**
     * UL 1, UR 2, RL 3, RR 4，其他返回 1。
     */
    public static int parseDirection(String codes) {
        switch (codes) {
            case "UL":
                return 1;
            case "UR":
                return 2;
            case "RL":
                return 3;
            case "RR":
                return 4;
            default:
                // An unknown direction falls back to 1, the same value as UL.
                return 1;
        }
    }

}
