// Stand-in for the Rabbit converter of the MDetect library: turns Zawgyi-encoded Myanmar text into
// Unicode with a small rule set of this project (common letters and orderings, not every rare form).
package me.myatminsoe.mdetect;

public final class Rabbit {
    // Zawgyi code point, then its Unicode text. Zawgyi keeps the medials one place lower than
    // Unicode (ya 103A, ra 103B, wa 103C, ha 103D), its asat at 1039, and glyph variants above 1050.
    private static final String[] MAP = {
            "\u1039", "\u103A", "\u103A", "\u103B", "\u103B", "\u103C", "\u103C", "\u103D", "\u103D", "\u103E",
            "\u107D", "\u103B", "\u1087", "\u103E", "\u1088", "\u103E\u102F", "\u1089", "\u103E\u1030",
            "\u108A", "\u103D\u103E", "\u1033", "\u102F", "\u1034", "\u1030", "\u1094", "\u1037", "\u1095", "\u1037",
            "\u105A", "\u102B\u103A", "\u106A", "\u1009", "\u106B", "\u100A", "\u108F", "\u1014", "\u1090", "\u101B",
            "\u1086", "\u103F", "\u108E", "\u102D\u1036", "\u108B", "\u1064\u102D", "\u108C", "\u1064\u102E",
            "\u108D", "\u1064\u1036", "\u1085", "\u1039\u101C", "\u1093", "\u1039\u1018", "\u1096", "\u1039\u1010\u103D",
            "\u106E", "\u100D\u1039\u100D", "\u106F", "\u100D\u1039\u100E", "\u1091", "\u100F\u1039\u100D",
            "\u1092", "\u100B\u1039\u100C", "\u1097", "\u100B\u1039\u100B",
    };
    // The lower letter of each stacked form 1060..107C (space: not a stacked form).
    private static final String STACKED = "\u1000\u1001\u1002\u1003 \u1005\u1006\u1006\u1007\u1008  \u100B\u100C  "
            + "\u100F\u1010\u1010\u1011\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019";
    // Pattern, then replacement, applied in turn after the code points are mapped. Zawgyi stores
    // the vowel e and medial ra before the consonant they follow in Unicode, and kinzi after it.
    private static final String[] ORDER = {
            "(?<=\u1031)\u1040|\u1040(?=[\u102B-\u103E])", "\u101D",
            "\u1047(?=[\u102B-\u103E])", "\u101B",
            "(\u1031)?(\u103C)?([\u1000-\u102A\u103F])(\u1064)?(\u1039[\u1000-\u1021])?([\u103B\u103D\u103E]*)", "$4$3$5$2$6$1",
            "\u1064", "\u1004\u103A\u1039",
            "\u103E\u103D", "\u103D\u103E",
            "([\u102F\u1030\u1036])([\u102D\u102E\u1032])", "$2$1",
            "\u1036([\u102F\u1030])", "$1\u1036",
            "\u103A\u1037", "\u1037\u103A",
            "\u1025\u102E", "\u1026",
            "\u1025\u103A", "\u1009\u103A",
    };

    private Rabbit() {
    }

    public static String zg2uni(String input) {
        StringBuilder out = new StringBuilder();
        for (char c : input.toCharArray()) {
            out.append(map(c));
        }
        String text = out.toString();
        for (int i = 0; i < ORDER.length; i += 2) {
            text = text.replaceAll(ORDER[i], ORDER[i + 1]);
        }
        return text;
    }

    private static String map(char c) {
        for (int i = 0; i < MAP.length; i += 2) {
            if (MAP[i].charAt(0) == c) {
                return MAP[i + 1];
            }
        }
        if (c >= '\u107E' && c <= '\u1084') {
            return "\u103C";
        }
        if (c >= '\u1060' && c <= '\u107C' && STACKED.charAt(c - '\u1060') != ' ') {
            return "\u1039" + STACKED.charAt(c - '\u1060');
        }
        return String.valueOf(c);
    }
}
