/*
 * Checks the Excel and PDF writers by reading their files back: ExcelHelper.read turns a workbook
 * into contacts, and pdfText extracts the first PDF page as text. The tests cover the list,
 * single-contact and cursor forms of the Excel export, reading files that are missing or are not
 * workbooks, and the whole path from selecting two rows in MainActivity to clicking its export
 * buttons. Files go to the folder that each helper names in its downloads field.
 */
package com.da.contacts.utils;

import static com.da.contacts.ContactsStart.adapter;
import static com.da.contacts.ContactsStart.installContactsProvider;
import static com.da.contacts.ContactsStart.startMainActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.da.contacts.MainActivity;
import com.da.contacts.R;
import com.da.contacts.model.Contact;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets every exported field, with two numbers and two emails, so that a read-back shows
     * whether any field is lost.
     */
    private static Contact ann()
    {
        Contact ann = new Contact();
        ann.setName("Ann Lee");
        ann.setPhone("111");
        // Arrays.asList gives fixed-size lists; nothing in these tests adds to them.
        ann.setNumberList(Arrays.asList("111", "222"));
        ann.setEmail("ann@ex.org");
        ann.setEmailList(Arrays.asList("ann@ex.org", "lee@ex.org"));
        ann.setOrg(new String[]{"Acme", "Engineer"});
        ann.setNotes("Met at the fair");
        ann.setAddress("1 Main St");
        ann.setWebsiteList(Arrays.asList("https://ann.example"));
        ann.setIm(new String[]{"ann_im"});
        return ann;
    }

    private static void assertAnn(Contact read)
    {
        assertEquals("Ann Lee", read.getName());
        assertEquals(Arrays.asList("111", "222"), read.getNumberList());
        assertEquals(Arrays.asList("ann@ex.org", "lee@ex.org"), read.getEmailList());
        assertArrayEquals(new String[]{"Acme", "Engineer"}, read.getOrg());
        assertEquals("Met at the fair", read.getNotes());
        assertEquals("1 Main St", read.getAddress());
        assertEquals(Arrays.asList("https://ann.example"), read.getWebsiteList());
        assertEquals("ann_im", read.getIm()[0]);
    }

    private static String pdfText() throws Exception
    {
        PdfReader reader = new PdfReader(new File(PdfManager.downloads, "DA_Contacts.pdf").getPath());
        return PdfTextExtractor.getTextFromPage(reader, 1);
    }

    @Test
    public void listExportReadsBack() throws Exception
    {
        Contact bo = new Contact();
        bo.setName("Bo");
        // Bo's phone field stays empty and only the number list holds 333, yet 333 is expected as
        // the read-back phone.
        bo.getNumberList().add("333");
        ExcelHelper.exportToExcel(context, Arrays.asList(ann(), bo));

        // The list export is read back from Da_Contacts.xls, the name that MainActivity's toast
        // reports.
        List<Contact> read = ExcelHelper.read(new File(ExcelHelper.downloads, "Da_Contacts.xls").getPath());
        assertEquals(2, read.size());
        assertAnn(read.get(0));
        assertEquals("Bo", read.get(1).getName());
        assertEquals("333", read.get(1).getPhone());
    }

    @Test
    public void singleAndCursorExports() throws Exception
    {
        ExcelHelper.exportToExcel(context, ann());
        // The single-contact form names its file after the phone, 111.xls.
        Contact single = ExcelHelper.read(new File(ExcelHelper.downloads, "111.xls").getPath()).get(0);
        assertEquals("Ann Lee", single.getName());
        assertEquals("111", single.getPhone());

        // The cursor form reads the columns _id, name and number; its file is Da_Contact.xls,
        // without the s of the list form.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "number"});
        cursor.addRow(new Object[]{1, "Ann Lee", "111"});
        cursor.addRow(new Object[]{2, "Bo", "333"});
        ExcelHelper.exportToExcel(context, cursor);
        List<Contact> read = ExcelHelper.read(new File(ExcelHelper.downloads, "Da_Contact.xls").getPath());
        assertEquals(2, read.size());
        assertEquals("Bo", read.get(1).getName());
        assertEquals("333", read.get(1).getPhone());
        // The export is expected to close the cursor it was given.
        assertTrue(cursor.isClosed());
    }

    @Test
    public void readOfMissingOrBrokenFileIsEmpty() throws Exception
    {
        // Neither a missing file nor text that is not a workbook may throw; both read back as an
        // empty list.
        assertTrue(ExcelHelper.read(new File(ExcelHelper.downloads, "none.xls").getPath()).isEmpty());
        File broken = new File(context.getCacheDir(), "broken.xls");
        try (FileWriter writer = new FileWriter(broken))
        {
            writer.write("not a workbook");
        }
        assertTrue(ExcelHelper.read(broken.getPath()).isEmpty());
    }

    @Test
    public void pdfHoldsTheContacts() throws Exception
    {
        PdfManager.exportToPdf(context, new ArrayList<>(Arrays.asList(ann())));
        String text = pdfText();
        // The PDF joins a contact's numbers with a comma and a space, so 111 and 222 appear as
        // 111, 222.
        for (String part : new String[]{"Ann Lee", "111, 222", "ann@ex.org", "1 Main St"})
            assertTrue(part, text.contains(part));
    }

    @Test
    public void exportsSelectedContactsFromMainActivity() throws Exception
    {
        installContactsProvider("src/test/resources/contacts.txt");
        MainActivity activity = startMainActivity();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Idling lets the list lay out its rows before a view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The long press at position 1 selects al Avery and starts action mode; the click at
        // position 2 then adds Bea Bell.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The click runs MainActivity's Excel export, which rebuilds both contacts from their data
        // rows.
        activity.findViewById(R.id.excel).performClick();
        List<Contact> read = ExcelHelper.read(new File(ExcelHelper.downloads, "Da_Contacts.xls").getPath());
        assertEquals(2, read.size());
        Contact al = read.get(0);
        assertEquals("al Avery", al.getName());
        // Two phone rows and two email rows are merged into one contact, in row order.
        assertEquals(Arrays.asList("101", "102"), al.getNumberList());
        assertEquals(Arrays.asList("al@example.com", "al@work.example"), al.getEmailList());
        assertArrayEquals(new String[]{"Acme", "Engineer"}, al.getOrg());
        assertEquals("Met at the fair", al.getNotes());
        assertEquals("1 Main St", al.getAddress());
        assertEquals(Arrays.asList("https://al.example"), al.getWebsiteList());
        assertEquals("al_im", al.getIm()[0]);
        assertEquals("Bea Bell", read.get(1).getName());
        assertEquals("2 Oak Rd", read.get(1).getAddress());

        activity.findViewById(R.id.pdf).performClick();
        String text = pdfText();
        for (String part : new String[]{"al Avery", "101, 102", "al@example.com", "Bea Bell", "201", "2 Oak Rd"})
            assertTrue(part, text.contains(part));
        // Exporting leaves the selection as it was, with both contacts still selected.
        assertEquals(2, adapter(activity).getSelectedContactList().size());
    }
}
