/*
 * Feeds XML replies to XmlParser.start, which returns the kind of reply it read: GET_FILELIST, the
 * command number of a Function or STARBURST reply, or GET_ERROR. The parsed content is then read
 * from getFileInfo, getCmdInfo or getWsInfo.
 */
package com.ws.WinCam.utils.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** XmlParser: the camera's file list, Function and STARBURST replies. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
    private final XmlParser parser = new XmlParser();

    /**
     * Turns the text into a byte stream using the platform's default charset.
     */
    private int parse(String xml) {
        return parser.start(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    public void fileListCleansThePathsAndReadsSizesUnsigned() {
        assertEquals(XmlParser.GET_FILELIST, parse("<?xml version=\"1.0\"?>\n<LIST>"
                + "<ALLFile><File><NAME>A.MOV</NAME><FPATH>A:\\CARDV\\MOVIE\\A.MOV</FPATH><SIZE>-1</SIZE>"
                + "<TIMECODE>7</TIMECODE><TIME>2026/12/12 10:00:00</TIME><ATTR>33</ATTR></File></ALLFile>"
                + "<ALLFile><File><NAME>B.JPG</NAME><FPATH>/CARDV/PHOTO/B.JPG</FPATH><SIZE>2048</SIZE>"
                + "<TIMECODE>8</TIMECODE><TIME>2026/12/12 11:00:00</TIME><ATTR>32</ATTR></File></ALLFile></LIST>"));
        FileInfo files = parser.getFileInfo();
        assertEquals(2, files.getFileNum());
        // The A: prefix and backslashes give way to a slash path, and a path already in that form
        // is kept as it is.
        assertEquals("/CARDV/MOVIE/A.MOV", files.getFilePath(0));
        // A SIZE of -1 is read as an unsigned 32-bit number: 2^32 - 1 = 4294967295.
        assertEquals(4294967295L, files.getFileSize(0));
        assertEquals("2026/12/12 10:00:00", files.getFileDate(0));
        assertEquals(33, files.getFileAttrib(0));
        assertEquals("/CARDV/PHOTO/B.JPG", files.getFilePath(1));
        assertEquals(2048, files.getFileSize(1));
    }

    @Test
    public void functionAndStarburstRepliesGiveTheirCommand() {
        // A Function reply returns its Cmd number and keeps its Status and Value as strings.
        assertEquals(2016, parse("<?xml version=\"1.0\"?>\n<Function>\n<Cmd>2016</Cmd>\n<Status>0</Status>\n<Value>1</Value>\n</Function>"));
        assertEquals("0", parser.getCmdInfo().getStatus());
        assertEquals("1", parser.getCmdInfo().getValue());

        assertEquals(6003, parse("<STARBURST><CMD>6003</CMD><TOTAL>1000</TOTAL><USED>900</USED><REMAIN>100</REMAIN>"
                + "<LOCK>2</LOCK><LOCKSIZE>30</LOCKSIZE></STARBURST>"));
        WSInfo card = parser.getWsInfo();
        assertEquals(1000, card.getSDCardTotal());
        assertEquals(900, card.getSDCardUsed());
        assertEquals(100, card.getSDCardRemain());
        assertEquals(2, card.getSDCardLock());
        assertEquals(30, card.getSDCardLockSize());
    }

    @Test
    public void aReplyThatIsNoneGivesTheError() {
        // Text that is not XML and XML with an unknown root element both give GET_ERROR.
        assertEquals(XmlParser.GET_ERROR, parse("404 Not Found"));
        assertEquals(XmlParser.GET_ERROR, parse("<Other><Cmd>1</Cmd></Other>"));
    }
}
