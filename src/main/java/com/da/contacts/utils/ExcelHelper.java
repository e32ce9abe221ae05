/*
 * Writes contacts into a one-sheet .xls workbook in the public Downloads folder using the jxl
 * library, and reads such a workbook back into Contact objects. The three exportToExcel overloads
 * follow the same steps: make sure the folder exists, create the workbook with an English locale,
 * auto-size the leading columns, write a light blue Times 16 header row, fill data rows from row
 * 1, write and close, then hand the file to the media scanner. read expects the column layout
 * written by the List overload: headers in row 0, then name, numbers, emails, organisation in
 * column 6, notes 8, address 9, websites 10 and IM 11. Cell-level WriteExceptions are printed and
 * swallowed, while IOExceptions from creating or writing the file are printed and rethrown.
 */
package com.da.contacts.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.da.contacts.model.Contact;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jxl.Cell;
import jxl.CellView;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelHelper {
    /**
     * Resolved once when the class loads and shared by every method, so all exports land in the
     * same Downloads directory.
     */
    static File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * The file name comes from the phone number, so phone "0123" gives "0123.xls" and a later
     * export of the same number writes to that same file.
     */
    public static void exportToExcel(Context context, Contact contact) throws IOException {
        String fileName = contact.getPhone() + ".xls";
        // The result of mkdirs is not checked; if the folder still cannot be used, createWorkbook
        // below fails with an IOException.
        if (!downloads.isDirectory()) {
            downloads.mkdirs();
        }

        File file = new File(downloads, fileName);

        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

            WritableSheet sheet = workbook.createSheet("ContactList", 0);

            CellView cv = new CellView();

            // Only columns 0 to 3 get auto-size and a plain format; this sheet fills columns 0 and
            // 1.
            for (int i = 0; i < 4; i++) {
                cv = sheet.getColumnView(i);
                cv.setAutosize(true);
                cv.setFormat(new WritableCellFormat());
                sheet.setColumnView(i, cv);

            }

            WritableFont cellFont = new WritableFont(WritableFont.TIMES, 16);

            // setColour declares WriteException; if it is thrown the font keeps its default colour
            // and the export goes on.
            try {
                cellFont.setColour(Colour.LIGHT_BLUE);
            } catch (WriteException e) {
                e.printStackTrace();
            }

            WritableCellFormat cellFormat = new WritableCellFormat(cellFont);

            // Headers use the styled format in row 0, data uses the default format in row 1. A
            // WriteException here stops adding cells, but the workbook is still written below, so
            // the cells added so far are saved.
            try {

                sheet.addCell(new Label(0, 0, "Name", cellFormat));
                sheet.addCell(new Label(1, 0, "Number", cellFormat));

                String name = contact.getName();
                String number = contact.getPhone();
                sheet.addCell(new Label(0, 1, name));
                sheet.addCell(new Label(1, 1, number));

            } catch (RowsExceededException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }

            // write must run before close; the finally closes the workbook even when write throws,
            // and that IOException then reaches the outer catch.
            try {
                workbook.write();
            } finally {
                try {
                    workbook.close();
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            // Passing null MIME types lets the scanner infer the type from the .xls extension, and
            // the null callback means no completion notice is delivered.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);

        } catch (IOException e) {
            // The exception is rethrown after printing so the caller still learns the export
            // failed.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Exports every row of the cursor to a fixed file name, overwriting any earlier export. The
     * cursor must hold the name at index 1 and the number at index 2, and it is closed here.
     */
    public static void exportToExcel(Context context, Cursor contacts) throws IOException {

        if (!downloads.isDirectory()) {
            downloads.mkdirs();
        }

        File file = new File(downloads, "Da_Contact.xls");

        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

            WritableSheet sheet = workbook.createSheet("ContactList", 0);

            CellView cv = new CellView();

            for (int i = 0; i < 4; i++) {
                cv = sheet.getColumnView(i);
                cv.setAutosize(true);
                cv.setFormat(new WritableCellFormat());
                sheet.setColumnView(i, cv);

            }

            WritableFont cellFont = new WritableFont(WritableFont.TIMES, 16);

            try {
                cellFont.setColour(Colour.LIGHT_BLUE);
            } catch (WriteException e) {
                e.printStackTrace();
            }

            WritableCellFormat cellFormat = new WritableCellFormat(cellFont);

            try {

                sheet.addCell(new Label(0, 0, "Name", cellFormat));
                sheet.addCell(new Label(1, 0, "Number", cellFormat));

                // moveToFirst returns false for an empty cursor, leaving a sheet with only the
                // header row.
                if (contacts.moveToFirst()) {
                    do {
                        String name = contacts.getString(1);
                        String number = contacts.getString(2);
                        // The sheet row follows the cursor position plus one, so position 0 lands
                        // in row 1 under the headers and position 4 in row 5.
                        int row = contacts.getPosition();
                        sheet.addCell(new Label(0, (row + 1), name));
                        sheet.addCell(new Label(1, (row + 1), number));
                    } while (contacts.moveToNext());
                }
            } catch (RowsExceededException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }

            try {
                workbook.write();
            } finally {
                try {
                    workbook.close();
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on success and on the rethrown IOException alike, so the cursor is closed
            // however the export ends.
            contacts.close();
        }
    }

    public static void exportToExcel(Context context, List<Contact> contacts) throws IOException {

        if (!downloads.isDirectory()) {
            downloads.mkdirs();
        }

        // A different name from the cursor overload's file, so the two exports do not overwrite
        // each other.
        File file = new File(downloads, "Da_Contacts.xls");

        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

            WritableSheet sheet = workbook.createSheet("ContactList", 0);

            CellView cv = new CellView();

            // Fourteen columns are auto-sized, while the headers below fill columns 0 to 11.
            for (int i = 0; i < 14; i++) {
                cv = sheet.getColumnView(i);
                cv.setAutosize(true);
                cv.setFormat(new WritableCellFormat());
                sheet.setColumnView(i, cv);

            }

            WritableFont cellFont = new WritableFont(WritableFont.TIMES, 16);

            try {
                cellFont.setColour(Colour.LIGHT_BLUE);
            } catch (WriteException e) {
                e.printStackTrace();
            }

            WritableCellFormat cellFormat = new WritableCellFormat(cellFont);

            try {

                sheet.addCell(new Label(0, 0, "Name", cellFormat));
                sheet.addCell(new Label(1, 0, "Number", cellFormat));
                sheet.addCell(new Label(2, 0, "Email", cellFormat));
                sheet.addCell(new Label(3, 0, "Phonetic Name", cellFormat));
                sheet.addCell(new Label(4, 0, "Nick Name", cellFormat));
                sheet.addCell(new Label(5, 0, "Birthday", cellFormat));
                sheet.addCell(new Label(6, 0, "Company", cellFormat));
                sheet.addCell(new Label(7, 0, "Title", cellFormat));
                sheet.addCell(new Label(8, 0, "Notes", cellFormat));
                sheet.addCell(new Label(9, 0, "Address", cellFormat));
                sheet.addCell(new Label(10, 0, "Website", cellFormat));
                sheet.addCell(new Label(11, 0, "IM", cellFormat));

                // Contact i goes to sheet row i + 1, keeping row 0 for the headers.
                for (int i = 0; i < contacts.size(); i++) {

                    String name = contacts.get(i).getName();
                    String phone = "";

                    for (int j = 0; j < contacts.get(i).getNumberList().size(); j++) {
                        // Joins the numbers with ", ", adding the separator only once the text is
                        // non-empty; ["111", "222"] becomes "111, 222", the form read splits apart
                        // again.
                        phone += (phone.equalsIgnoreCase("") ? "" : ", ") + contacts.get(i).getNumberList().get(j);
                    }

                    String email = "";

                    for (int j = 0; j < contacts.get(i).getEmailList().size(); j++) {
                        email += (email.equalsIgnoreCase("") ? "" : ", ") + contacts.get(i).getEmailList().get(j);
                    }

                    // getOrg must hold at least two elements; {"Org", "Manager"} becomes "Org,
                    // Manager", which read splits back into two parts.
                    String org = contacts.get(i).getOrg()[0] + ", " + contacts.get(i).getOrg()[1];
                    String notes = contacts.get(i).getNotes();
                    String address = contacts.get(i).getAddress();
                    String website = "";
                    for (int j = 0; j < contacts.get(i).getWebsiteList().size(); j++) {
                        website += (website.equalsIgnoreCase("") ? "" : ", ") + contacts.get(i).getWebsiteList().get(j);
                    }
                    // Only the first IM is exported, so getIm must hold at least one element.
                    String im = contacts.get(i).getIm()[0];

                    // Columns 3, 4, 5 and 7 get headers above but no data cells.
                    sheet.addCell(new Label(0, i + 1, name));
                    sheet.addCell(new Label(1, i + 1, phone));
                    sheet.addCell(new Label(2, i + 1, email));

                    sheet.addCell(new Label(6, i + 1, org));
                    sheet.addCell(new Label(8, i + 1, notes));
                    sheet.addCell(new Label(9, i + 1, address));
                    sheet.addCell(new Label(10, i + 1, website));
                    sheet.addCell(new Label(11, i + 1, im));
                }
            } catch (RowsExceededException e) {
                e.printStackTrace();
            } catch (WriteException e) {
                e.printStackTrace();
            }

            try {
                workbook.write();
            } finally {
                try {
                    workbook.close();
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns an empty list when the file does not exist; because any exception is caught outside
     * the row loop, the contacts already added before a failure are still returned.
     */
    public static List<Contact> read(String path) throws IOException{

        List<Contact> resultSet = new ArrayList<Contact>();

        File inputWorkbook = new File(path);

        if (inputWorkbook.exists()) {

            try {
                Workbook w = Workbook.getWorkbook(inputWorkbook);
                Sheet sheet = w.getSheet(0);
                // Logged at error level as diagnostics of the sheet's size and each cell's
                // contents.
                Log.e("sheet row", String.valueOf(sheet.getRows()));
                Log.e("sheet col", String.valueOf(sheet.getColumns()));

                // first row holds the column headers
                for (int j = 1; j < sheet.getRows(); j++) {
                    Log.e("column", String.valueOf(sheet.getColumns()));
                    Contact contact = new Contact();
                    // Columns with no branch below, such as 3, 4, 5 and 7, are read and ignored.
                    for (int i = 0; i < sheet.getColumns(); i++) {
                        Cell cell = sheet.getCell(i, j);
                        Log.e("result1", cell.getContents());
                        if (i == 0){
                            contact.setName(cell.getContents());
                        }else if (i == 1) {
                            contact.setPhone(cell.getContents());
                            // Splits on commas with any surrounding spaces, undoing the export's
                            // join: "111, 222" gives ["111", "222"], while an empty cell gives a
                            // list holding one empty string.
                            contact.setNumberList(Arrays.asList(cell.getContents().split("\\s*,\\s*")));
                        }else if (i == 2){
                            contact.setEmail(cell.getContents());
                            contact.setEmailList(Arrays.asList(cell.getContents().split("\\s*,\\s*")));
                        }else if (i == 6){
                            String[] orgParts = cell.getContents().split("\\s*,\\s*");
                            // Always builds exactly two elements so getOrg()[1] works on export;
                            // "Org" alone gives {"Org", ""}.
                            contact.setOrg(new String[]{orgParts.length > 0 ? orgParts[0] : "",
                                    orgParts.length > 1 ? orgParts[1] : ""});
                        }else if (i == 8){
                            contact.setNotes(cell.getContents());
                        }else if (i == 9){
                            contact.setAddress(cell.getContents());
                        }else if (i == 10){
                            contact.setWebsiteList(Arrays.asList(cell.getContents().split("\\s*,\\s*")));
                        }else if (i == 11) {
                            // A one-element array, matching the export, which writes only index 0.
                            contact.setIm(new String[]{cell.getContents()});
                        }
                    }
                    // A contact is added for every row after the header, even when all its cells
                    // are blank.
                    resultSet.add(contact);
                }
                w.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultSet;
    }
}
