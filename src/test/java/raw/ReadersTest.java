/*
 * Checks the CSV, line and XML readers by writing text to temp files and passing their file URLs
 * into queries, or by giving the text inline to the Parse forms. Each case then compares the
 * printed JSON or the error message. Records are filled from CSV columns by header and from XML
 * attributes and child elements, and the cases show how a bad field behaves with and without
 * tryable.
 */
package raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** Csv.Read/Parse, String.ReadLines and Xml.Read/Parse on files written here. */
public class ReadersTest extends RqlTestBase {

    /** The URL ("file:/...") of a new temp file of this text. */
    private static String file(String text) throws IOException {
        Path path = Files.createTempFile("readers", ".txt");
        path.toFile().deleteOnExit();
        Files.writeString(path, text);
        // Each call makes a new file that is deleted when the JVM exits; the returned URI string
        // is what the queries hand to the readers.
        return path.toUri().toString();
    }

    @Test
    public void csvReadsTheRowsAfterTheHeaderAsTypedRecords() throws IOException {
        // The header row names the columns that fill the record fields; bob's empty height cell
        // reads as null because that field is a nullable double.
        String url = file("name,age,height,born,ok\nann,31,1.5,2000-01-02,true\nbob,40,,2001-02-03,false\n");
        assertEquals(
                "[{\"name\":\"ann\",\"age\":31,\"height\":1.5,\"born\":\"2000-01-02\",\"ok\":true},"
                        + "{\"name\":\"bob\",\"age\":40,\"height\":null,\"born\":\"2001-02-03\",\"ok\":false}]",
                run("Csv.Read(\"" + url + "\", type collection(record(name: string, age: int, height: nullable double, born: date, ok: bool)))"));
        // a quoted cell keeps its delimiter
        assertEquals(
                "[{\"a\":1,\"b\":\"x,y\"},{\"a\":2,\"b\":\"z\"}]",
                run("Csv.Parse(\"a,b\\n1,\\\"x,y\\\"\\n2,z\", type collection(record(a: long, b: string)))"));
    }

    @Test
    public void csvBadFieldOrMissingFile() throws IOException {
        // CSV text with header a and the rows 1 and x; the record type is left open so that each
        // case closes it with tryable int or with int.
        String rows = "\"a\\n1\\nx\", type collection(record(a: ";
        // tryable: the bad field is a failure, the rows stay
        assertEquals("2", run("Collection.Count(Csv.Parse(" + rows + "tryable int))))"));
        assertEquals("[{\"a\":1}]", run("List.Take(List.UnsafeFrom(Csv.Parse(" + rows + "tryable int)))), 1L)"));
        // Printing the whole collection reaches the failed field and ends with its message.
        assertEquals("cannot parse 'x' as int", failure("Csv.Parse(" + rows + "tryable int)))"));
        // not tryable: the read fails
        assertEquals("cannot parse 'x' as int", failure("Collection.Count(Csv.Parse(" + rows + "int))))"));
        // The row 1 has no cell for b.
        assertEquals("missing value for int", failure("Csv.Parse(\"a,b\\n1\", type collection(record(a: int, b: int)))"));
        // Appending .missing to the URL of a fresh file gives a path with no file behind it.
        String missing = file("") + ".missing";
        assertTrue(failure("Csv.Read(\"" + missing + "\", type collection(record(a: int)))").startsWith("could not read " + missing));
    }

    @Test
    public void readLinesGivesOneStringPerLine() throws IOException {
        // A CRLF ending splits like LF, the empty line stays as an empty string, and the last line
        // needs no trailing newline.
        assertEquals("[\"one\",\"two words\",\"\",\"last\"]", run("String.ReadLines(\"" + file("one\ntwo words\r\n\nlast") + "\")"));
    }

    @Test
    public void xmlReadsTheRootsChildrenAsTypedRows() throws IOException {
        // The name attribute and the age child both fill fields; repeated tag children make a
        // list, and bob, who has none, gets an empty one.
        String url = file("<people><p name='ann'><age>31</age><tag>a</tag><tag>b</tag></p><p name='bob'><age>40</age></p></people>");
        assertEquals(
                "[{\"name\":\"ann\",\"age\":31,\"tag\":[\"a\",\"b\"]},{\"name\":\"bob\",\"age\":40,\"tag\":[]}]",
                run("Xml.Read(\"" + url + "\", type collection(record(name: string, age: int, tag: list(string))))"));
        assertEquals("[1,2]", run("Xml.Parse(\"<r><a>1</a><a>2</a></r>\", type collection(int))"));
    }

    @Test
    public void xmlErrors() {
        String unclosed = failure("Xml.Parse(\"<r><a>1</a>\", type collection(int))");
        // The input is 11 characters long, so column 12 lies just past its end, where the root
        // element is still open.
        assertTrue(unclosed, unclosed.startsWith("failed to read XML: ParseError at [row,col]:[1,12]"));
        assertEquals("cannot parse 'x' as int", failure("Xml.Parse(\"<r><a>x</a></r>\", type collection(int))"));
    }
}
