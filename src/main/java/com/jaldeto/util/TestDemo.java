/*
 * Parses built-in cell data, one line per cell as "x,y,character,flag", into a character grid. It
 * builds two slash-separated strings that main prints. indexs lists each cell as
 * "index,character,flag". indexEntry lists, as dash-joined indices, every vertical or horizontal
 * run of four or more filled cells. The grid is 10×10 unless any coordinate exceeds 9, in which
 * case it is 12×12. Indices are 1-based and row-major, with row 0 at the highest y.
 */
package com.jaldeto.util;

public class TestDemo {

    /**
     * The largest coordinate here is 11, so this data takes the 12×12 path.
     */
    private static String ss_data="5,11,小,0\n" +
            "6,11,题,1\n" +
            "7,11,大,0\n" +
            "8,11,做,0\n" +
            "5,10,试,0\n" +
            "5,9,牛,0\n" +
            "5,8,刀,1\n" +
            "10,11,心,0\n" +
            "10,10,如,0\n" +
            "10,9,刀,0\n" +
            "10,8,绞,0\n" +
            "2,10,及,1\n" +
            "3,10,锋,0\n" +
            "4,10,而,0\n" +
            "3,9,发,0\n" +
            "3,8,韵,0\n" +
            "3,7,流,1\n" +
            "0,9,一,0\n" +
            "0,8,清,1\n" +
            "0,7,二,0\n" +
            "0,6,白,0\n" +
            "8,9,剑,0\n" +
            "9,9,树,0\n" +
            "11,9,山,1\n" +
            "8,8,戟,0\n" +
            "8,7,森,1\n" +
            "8,6,森,0\n" +
            "1,8,音,0\n" +
            "2,8,幽,0\n" +
            "6,8,枪,0\n" +
            "7,8,剑,0\n" +
            "6,6,壁,0\n" +
            "7,6,垒,0\n" +
            "9,6,严,0\n" +
            "9,5,惩,0\n" +
            "9,4,不,1\n" +
            "9,3,贷,0\n" +
            "2,5,转,0\n" +
            "3,5,悲,1\n" +
            "4,5,为,0\n" +
            "5,5,喜,0\n" +
            "3,4,痛,0\n" +
            "3,3,欲,0\n" +
            "3,2,绝,0\n" +
            "0,4,人,0\n" +
            "0,3,穷,0\n" +
            "0,2,智,0\n" +
            "0,1,短,0\n" +
            "11,4,心,0\n" +
            "11,3,余,0\n" +
            "11,2,力,0\n" +
            "11,1,绌,1\n" +
            "1,3,奢,1\n" +
            "2,3,极,0\n" +
            "6,3,责,0\n" +
            "7,3,无,0\n" +
            "8,3,旁,0\n" +
            "6,2,有,1\n" +
            "6,1,攸,0\n" +
            "6,0,归,0\n" +
            "8,2,门,1\n" +
            "8,1,左,0\n" +
            "8,0,道,0\n" +
            "4,2,无,0\n" +
            "5,2,仅,0\n" +
            "9,1,支,0\n" +
            "10,1,右,0\n" +
            "3,0,天,0\n" +
            "4,0,与,0\n" +
            "5,0,人,1";

    /**
     * Static results written by setIdiomData and read by main, so setIdiomData must run first.
     */
    private static String indexs, indexEntry;

    private static void setIdiomData() {
        // Indexed [x][row], where row = 9 - y, so higher y values sit nearer the top.
        String[][] letterHuaRong = new String[10][10];

        String[][] letterElement = new String[12][12];

        String[] conArr = ss_data.split("\n");
        // First pass reads only coordinates to choose the grid size and stops at the first one
        // above 9; empty lines are skipped.
        boolean largeGrid = false;
        for (int i = 0; i < conArr.length; i++) {
            if (conArr[i] != null && conArr[i].length() > 0) {
                String[] childArr = conArr[i].split(",");
                int x = Integer.valueOf(childArr[0]);
                int y = Integer.valueOf(childArr[1]);
                if (x > 9 || y > 9) {
                    largeGrid = true;
                    break;
                }
            }
        }

        if (largeGrid) {
            // Reset so a second call does not append to the previous result.
            indexs = "";
            for (int i = 0; i < conArr.length; i++) {
                if (conArr[i] != null && conArr[i].length() > 0) {
                    String[] childArr = conArr[i].split(",");
                    int x = Integer.valueOf(childArr[0]);
                    int y = Integer.valueOf(childArr[1]);
                    int isf = Integer.valueOf(childArr[3]);
                    // Coordinates above 11 or below 0 throw ArrayIndexOutOfBoundsException here.
                    letterElement[x][11 - y] = childArr[2];
                    // Equals (11 - y) × 12 + x + 1; "5,11,小,0" gives 0 × 12 + 6 = 6 and becomes
                    // "6,小,0".
                    int idx = (12 - (y + 1)) * 12 + x + 1;
                    // Only entries after the first get a leading "/", so "6,11,题,1" appends
                    // "/7,题,1".
                    if (indexs != null && !indexs.equals("")) {
                        indexs = indexs + String.format("/%d,%s,%d", idx, childArr[2], isf);
                    } else {
                        indexs = String.format("%d,%s,%d", idx, childArr[2], isf);
                    }
                }
            }
        } else {
            indexs = "";
            for (int i = 0; i < conArr.length; i++) {
                if (conArr[i] != null && conArr[i].length() > 0) {
                    String[] childArr = conArr[i].split(",");
                    int x = Integer.valueOf(childArr[0]);
                    int y = Integer.valueOf(childArr[1]);
                    int isf = Integer.valueOf(childArr[3]);
                    letterHuaRong[x][9 - y] = childArr[2];
                    // Equals (9 - y) × 10 + x + 1; for example x = 2, y = 9 gives index 3.
                    int idx = (10 - (y + 1)) * 10 + x + 1;
                    if (indexs != null && !indexs.equals("")) {
                        indexs = indexs + String.format("/%d,%s,%d", idx, childArr[2], isf);
                    } else {
                        indexs = String.format("%d,%s,%d", idx, childArr[2], isf);
                    }
                }
            }
        }

        if (largeGrid) {
            String strEntry = "";
            indexEntry = "";
            // Every cell is visited, but a run starts only at a grid edge or after an empty cell,
            // so each maximal run is collected once per direction.
            for (int x = 0; x < 12; x++) {
                for (int y = 0; y < 12; y++) {
                    if (letterElement[x][y] != null) {
                        // Vertical run down column x: column 5 holds 小, 试, 牛, 刀 in rows 0 to 3,
                        // and row 4 is empty.
                        if (y == 0 || (y > 0 && letterElement[x][y - 1] == null)) {
                            //起始或者是前一个字空格
                            String transData = "";
                            String indexData = "";
                            // Walks until the first empty cell or the grid edge.
                            for (int s = y; s < 12; s++) {
                                if (letterElement[x][s] == null) {
                                    break;
                                }
                                transData = transData + letterElement[x][s];
                                if (indexData != null && !indexData.equals("")) {
                                    // Cell (x, s) has index s × 12 + x + 1, matching the indexs
                                    // numbering; the run above gives "6-18-30-42".
                                    indexData = indexData + "-" + ((s) * 12 + x + 1);
                                } else {
                                    indexData = "" + ((s) * 12 + x + 1);
                                }
                            }
                            // Runs shorter than four characters, such as a lone cell or a pair,
                            // are dropped.
                            if (transData != null && transData.length() >= 4) {
                                // The first kept run has no leading "/" and later runs are
                                // separated by one.
                                if (strEntry != null && !strEntry.equals("")) {
                                    strEntry = strEntry + "/" + transData;
                                    indexEntry = indexEntry + "/" + indexData;
                                } else {
                                    strEntry = transData;
                                    indexEntry = indexData;
                                }
                            }
                        }

                        // Horizontal run along row y: row 0 holds 小, 题, 大, 做 at x 5 to 8, giving
                        // "6-7-8-9".
                        if (x == 0 || (x > 0 && letterElement[x - 1][y] == null)) {
                            //起始或者是前一个字空格
                            String transData = "";
                            String indexData = "";
                            for (int s = x; s < 12; s++) {
                                if (letterElement[s][y] == null) {
                                    break;
                                }
                                // Cell (s, y) has index y × 12 + s + 1, the same numbering the
                                // vertical walk uses.
                                transData = transData + letterElement[s][y];
                                if (indexData != null && !indexData.equals("")) {
                                    indexData = indexData + "-" + ((y) * 12 + s + 1);
                                } else {
                                    indexData = "" + ((y) * 12 + s + 1);
                                }
                            }
                            if (transData != null && transData.length() >= 4) {
                                if (strEntry != null && !strEntry.equals("")) {
                                    strEntry = strEntry + "/" + transData;
                                    indexEntry = indexEntry + "/" + indexData;

                                } else {
                                    strEntry = transData;
                                    indexEntry = indexData;

                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Same scan as the 12×12 branch with width 10, used only when no coordinate exceeds 9.
            String strEntry = "";
            indexEntry = "";
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) {
                    if (letterHuaRong[x][y] != null) {
                        if (y == 0 || (y > 0 && letterHuaRong[x][y - 1] == null)) {
                            //起始或者是前一个字空格
                            String transData = "";
                            String indexData = "";
                            // Vertical walk down column x; cell (x, s) has index s × 10 + x + 1.
                            for (int s = y; s < 10; s++) {
                                if (letterHuaRong[x][s] == null) {
                                    break;
                                }
                                transData = transData + letterHuaRong[x][s];
                                if (indexData != null && !indexData.equals("")) {
                                    indexData = indexData + "-" + ((s) * 10 + x + 1);
                                } else {
                                    indexData = "" + ((s) * 10 + x + 1);
                                }
                            }
                            if (transData != null && transData.length() >= 4) {
                                if (strEntry != null && !strEntry.equals("")) {
                                    strEntry = strEntry + "/" + transData;
                                    indexEntry = indexEntry + "/" + indexData;
                                } else {
                                    strEntry = transData;
                                    indexEntry = indexData;
                                }
                            }
                        }

                        if (x == 0 || (x > 0 && letterHuaRong[x - 1][y] == null)) {
                            //起始或者是前一个字空格
                            String transData = "";
                            String indexData = "";
                            // Horizontal walk along row y; cell (s, y) has index y × 10 + s + 1.
                            for (int s = x; s < 10; s++) {
                                if (letterHuaRong[s][y] == null) {
                                    break;
                                }
                                transData = transData + letterHuaRong[s][y];
                                if (indexData != null && !indexData.equals("")) {
                                    indexData = indexData + "-" + ((y) * 10 + s + 1);
                                } else {
                                    indexData = "" + ((y) * 10 + s + 1);
                                }
                            }
                            // Runs under four characters are dropped here too.
                            if (transData != null && transData.length() >= 4) {
                                if (strEntry != null && !strEntry.equals("")) {
                                    strEntry = strEntry + "/" + transData;
                                    indexEntry = indexEntry + "/" + indexData;
                                } else {
                                    strEntry = transData;
                                    indexEntry = indexData;
                                }
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * Prints the cell list first, then the run index list.
     */
    public static void main(String[] arr) {
        setIdiomData();
        System.out.println(indexs);
        System.out.println(indexEntry);
    }

}
