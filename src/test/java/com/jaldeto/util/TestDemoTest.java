/*
 * Runs TestDemo.main with standard output captured as UTF-8 and restored in a finally block, then
 * checks its two lines. The question must be seventy cell,character,flag entries. The answer must
 * be idioms written as four or more cell numbers joined by dashes, and every answer cell must
 * appear among the question's cells.
 */
package com.jaldeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** TestDemo's main prints the Jielong question (cell,char,flag/...) and answer (a-b-c-d/...) for its sample. */
public class TestDemoTest {

    @Test
    public void printsQuestionAndAnswerOfItsSample() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            TestDemo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R matches any line-break sequence, so both kinds of line ending split the same way.
        String[] lines = captured.toString("UTF-8").split("\\R");
        assertEquals(2, lines.length);
        System.out.println("question: " + lines[0] + "\nanswer: " + lines[1]);

        assertTrue(lines[0], lines[0].matches("\\d+,\\p{IsHan},[01](/\\d+,\\p{IsHan},[01])*"));
        Set<String> cells = new HashSet<>();
        for (String entry : lines[0].split("/")) {
            cells.add(entry.split(",")[0]);
        }
        assertEquals("one entry per placed character", 70, lines[0].split("/").length);

        assertTrue(lines[1], lines[1].matches("\\d+(-\\d+){3,}(/\\d+(-\\d+){3,})*"));
        // Wrapping the line in slashes makes contains match whole entries only, so /6-7-8-9/
        // cannot match inside 16-7-8-9 or 6-7-8-90.
        assertTrue("小题大做 across the top row", ("/" + lines[1] + "/").contains("/6-7-8-9/"));
        assertTrue("小试牛刀 down column 5", ("/" + lines[1] + "/").contains("/6-18-30-42/"));
        for (String cell : lines[1].split("[/-]")) {
            assertTrue("answer cell " + cell + " is in the question", cells.contains(cell));
        }
    }
}
