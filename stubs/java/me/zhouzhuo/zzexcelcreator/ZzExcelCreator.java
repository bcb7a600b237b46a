package me.zhouzhuo.zzexcelcreator;

import java.io.File;
import java.io.IOException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WriteException;

/**
 * Stand-in for the ZzExcelCreator library (me.zhouzhuo.zzexcelcreator), on jxl.
 * Only reading is needed here, so the .xls file is opened read-only (Workbook.getWorkbook) and
 * never rewritten. close() still declares WriteException, as the library's does.
 */
public class ZzExcelCreator {

    private static ZzExcelCreator instance;

    private Workbook workbook;
    private Sheet sheet;

    private ZzExcelCreator() {
    }

    public static synchronized ZzExcelCreator getInstance() {
        if (instance == null) {
            instance = new ZzExcelCreator();
        }
        return instance;
    }

    /** Opens file for reading; a workbook still open from an earlier call is closed first. */
    public ZzExcelCreator openExcel(File file) throws IOException, BiffException {
        if (workbook != null) {
            workbook.close();
        }
        sheet = null;
        workbook = Workbook.getWorkbook(file);
        return this;
    }

    public ZzExcelCreator openSheet(int position) {
        sheet = workbook.getSheet(position);
        return this;
    }

    /** Text of the cell at (col, row) of the open sheet; "" for an empty or missing cell. */
    public String getCellContent(int col, int row) {
        if (row >= sheet.getRows() || col >= sheet.getColumns()) {
            return "";
        }
        Cell cell = sheet.getCell(col, row);
        String contents = cell.getContents();
        return contents == null ? "" : contents;
    }

    public void close() throws IOException, WriteException {
        if (workbook != null) {
            workbook.close();
            workbook = null;
            sheet = null;
        }
    }
}
