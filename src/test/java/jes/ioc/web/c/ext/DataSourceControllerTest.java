/*
 * Tests the data-source registry and the SQL console. Connection settings are loaded once from
 * jdbc.properties, and src turns them into request parameters with the password encrypted. Before
 * each test a scratch table I7T_CON and a data-source row i7c pointing at the test database are
 * created, and both are removed afterwards. registry adds, edits, resets, deletes and syncs
 * sources, and connectionTest tries good and bad passwords. sqlConsole, blobs and importBlankCells
 * cover XLS import, queries, SQL export, and BLOB upload and download.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.mock.web.MockMultipartFile;

import jes.JesTestBase;
import jes.utils.EncryptUtil;

class DataSourceControllerTest extends JesTestBase {
    /**
     * The registry endpoints reply with success as a JSON string, not a boolean.
     */
    private static final String T = "{\"success\":\"true\"}", F = "{\"success\":\"false\"}";
    private static Properties P;
    private static String PW;

    @BeforeAll
    static void load() throws Exception {
        P = PropertiesLoaderUtils.loadAllProperties("jdbc.properties");
        // A jdbc.url system property overrides the file's value.
        P.setProperty("jdbc.url", System.getProperty("jdbc.url", P.getProperty("jdbc.url"))); // as the program reads it
        PW = P.getProperty("jdbc.password");
    }

    /** The fields the console pages send, then more. */
    private static String[] src(String password, String... more) {
        // The order is fixed because registry patches by index: ds[7] holds the user name and
        // ds[9] the password.
        List<String> l = new ArrayList<>(Arrays.asList("dsType", "JDBC", "driverName", P.getProperty("jdbc.driverClassName"),
                "nameOrUrl", P.getProperty("jdbc.url"), "jdbcUsername", P.getProperty("jdbc.username"),
                "jdbcPassword", EncryptUtil.encrypt(password)));
        l.addAll(Arrays.asList(more));
        return l.toArray(new String[0]);
    }

    /**
     * Reads back a source's stored password and decrypts it.
     */
    private String pw(String ssId) {
        return EncryptUtil.decrypt(jdbc.queryForObject("select JDBC_PASSWORD from jes_datasource where SS_ID=?", String.class, ssId));
    }

    @Test
    void registry() throws Exception {
        // newPassword comes last with an empty value, so ds[ds.length - 1] can set it later.
        String[] ds = src(PW, "ssId", "i7t", "dsName", "i7ds", "enable", "Y", "validTable", "DUAL", "initialSize", "1",
                "maxActive", "2", "maxWait", "1000", "newPassword", "");
        ds[9] = PW; // addDatabase encrypts it
        // Records whether an ioc row existed beforehand, so the cleanup deletes it only when
        // asyncDatasource created it.
        boolean hadIoc = jdbc.queryForObject("select count(*) from jes_datasource where SS_ID='ioc'", Integer.class) > 0;
        // Jetty's WebAppClassLoader finds "/jdbc.properties", the JDK's does not
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Resources asked for with a leading slash are looked up by the parent without that slash.
        Thread.currentThread().setContextClassLoader(new ClassLoader(cl) {
            @Override
            protected URL findResource(String name) {
                return cl.getResource(name.substring(1));
            }
        });
        try {
            assertEquals(T, body(req("addDatabase.ajax", "BSYS.0404.add", ds)));
            // Adding the same ssId again fails.
            assertEquals(F, body(req("addDatabase.ajax", "BSYS.0404.add", ds)));
            assertEquals(PW, pw("i7t"));
            assertTrue(body(req("listDataSource.ajax", "BSYS.0404")).contains("\"dsName\":\"i7ds\""));
            // An edit whose values equal the stored row is reported as failure.
            assertEquals(F, body(postReq("editDataSource.ajax", "BSYS.0404.edit", ds)));
            ds[7] = "i7user"; // only the user name changes
            assertEquals(T, body(postReq("editDataSource.ajax", "BSYS.0404.edit", ds)));
            assertEquals("i7user", jdbc.queryForObject("select JDBC_USERNAME from jes_datasource where SS_ID='i7t'", String.class));
            // Filling newPassword changes the stored password.
            ds[ds.length - 1] = "i7new";
            assertEquals(T, body(postReq("editDataSource.ajax", "BSYS.0404.edit", ds)));
            assertEquals("i7new", pw("i7t"));
            assertEquals(T, body(req("resetDataSource.ajax", "BSYS.0404.reset", "dsNames", "i7ds")));
            // Resetting an unknown name fails.
            assertEquals(F, body(req("resetDataSource.ajax", "BSYS.0404.reset", "dsNames", "i7none")));
            // a list of ssIds succeeds when any of them had rows
            assertEquals("success", body(req("DatasourceDelete.ajax", "BSYS.0404.del", "ssId", "i7t,i7none")));
            // i7t is already deleted, so nothing is left to remove.
            assertEquals("failure", body(req("DatasourceDelete.ajax", "BSYS.0404.del", "ssId", "i7t")));
            assertEquals("success", body(req("asyncDatasource.ajax", "BSYS.0404.async")));
            // The sync writes an ioc source carrying the configured password.
            assertEquals(PW, pw("ioc"));
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
            // AND binds tighter than OR, so i7t is always deleted but ioc only when the bound
            // value is 0, that is, when it did not exist before.
            jdbc.update("delete from jes_datasource where SS_ID='i7t' or SS_ID='ioc' and ?=0", hadIoc ? 1 : 0);
        }
    }

    @Test
    void connectionTest() throws Exception {
        // Both connection checks answer success or error; the first is sent by GET and jdbcText by
        // POST.
        assertEquals("success", body(req("testDatabaseConnection.ajax", "BSYS.0404", src(PW))));
        assertEquals("error", body(req("testDatabaseConnection.ajax", "BSYS.0404", src("i7bad"))));
        assertEquals("success", body(postReq("jdbcText.ajax", "BSYS.0404", src(PW))));
        assertEquals("error", body(postReq("jdbcText.ajax", "BSYS.0404", src("i7bad"))));
    }

    @BeforeEach
    void scratch() {
        // sql_mode=ORACLE makes a bare BLOB a LONGBLOB, which is no big column here
        jdbc.execute("create table I7T_CON (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(50), QTY INT, DATA BLOB(65535))");
        // The data source that exportSqlData.do and downloadBlob.do select by dsSsId i7c and
        // dsName i7ds.
        jdbc.update("insert into jes_datasource (SS_ID, DS_NAME, DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME,"
                + " JDBC_PASSWORD, ENABLE) values ('i7c', 'i7ds', 'JDBC', ?, ?, ?, ?, 'Y')", P.getProperty("jdbc.url"),
                P.getProperty("jdbc.driverClassName"), P.getProperty("jdbc.username"), EncryptUtil.encrypt(PW));
    }

    @AfterEach
    void drop() {
        jdbc.execute("drop table I7T_CON");
        jdbc.update("delete from jes_datasource where SS_ID='i7c'");
    }

    @Test
    void sqlConsole() throws Exception {
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            Sheet sheet = wb.createSheet();
            // a'b tests quote escaping. split with -1 keeps the trailing empty field, so 1,a'b,1,
            // gives four cells and index 3 exists.
            String[] rows = {"ID,NAME,QTY,DATA", "1,a'b,1,", "2,c,2,"};
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < 4; c++) {
                    (c == 0 ? sheet.createRow(r) : sheet.getRow(r)).createCell(c).setCellValue(rows[r].split(",", -1)[c]);
                }
            }
            wb.write(xls);
        }
        // The table is named by the file name; importing the same rows again is rejected as a
        // duplicate.
        assertTrue(upload("i7t_con.xls", xls.toByteArray()).startsWith("{\"success\":true"));
        String dup = upload("i7t_con.xls", xls.toByteArray());
        assertTrue(dup.startsWith("{\"success\":false") && dup.contains("此信息已经存在数据中"));
        // A file name with no matching table, or an extension other than xls, is rejected before
        // import.
        assertTrue(upload("i7t_none.xls", xls.toByteArray()).matches("\\{\"success\":false,\"msg\":\"文件对应的表不存在.*"));
        assertTrue(upload("i7t_con.txt", xls.toByteArray()).matches("\\{\"success\":false,\"msg\":\"请导入后缀名为xls格式文件.*"));
        // A bad password yields a connection-configuration error message.
        assertTrue(body(withParams(multipart("/dataOfTable.do").file(new MockMultipartFile("filePath", "i7t_con.xls", null,
                xls.toByteArray())), src("i7bad", "f", "BSYS.0404.dataOfTable"))).contains("数据库连接配置错误"));

        // The search matches case-insensitively, and tree ids are lower-case table names.
        assertTrue(body(req("getUserTableTree.ajax", "BSYS.0404", src(PW, "searchText", "I7T_c")))
                .contains("\"children\":[{\"id\":\"i7t_con\""));
        // maxTotal 1 caps the result at one row, and the BLOB column shows a placeholder instead
        // of bytes.
        String sel = body(req("sqlQuery.ajax", "BSYS.0404", src(PW, "sql", "select * from I7T_CON order by ID", "maxTotal", "1")));
        assertTrue(sel.contains("\"listTable\":[{\"DATA\":\"< BLOB >\",\"QTY\":1,\"ID\":\"1\",\"NAME\":\"a'b\"}]"));
        // A non-query answers with its affected-row count: 2 for the two rows.
        assertEquals("{\"nonQueryTable\":\"2\"}", body(req("sqlQuery.ajax", "BSYS.0404",
                src(PW, "sql", "update I7T_CON set QTY = QTY + 1", "maxTotal", "1"))));
        assertTrue(body(req("sqlQuery.ajax", "BSYS.0404", src(PW, "sql", "select NOSUCH from I7T_CON", "maxTotal", "1")))
                .startsWith("{\"error\":"));
        // DO 1 counts as a non-query that affects 0 rows.
        assertEquals("{\"nonQueryTable\":\"0\"}", body(req("sqlQuery.ajax", "BSYS.0404", src(PW, "sql", "DO 1", "maxTotal", "1"))));
        // One INSERT per row with CRLF endings and the quote doubled. The null DATA column is left
        // out, and QTY shows the earlier +1 update (1 to 2, 2 to 3).
        assertEquals("insert into i7t_con ( ID, NAME, QTY) values ( '1', 'a''b', 2);\r\n"
                + "insert into i7t_con ( ID, NAME, QTY) values ( '2', 'c', 3);\r\n",
                body(req("exportSqlData.do", "BSYS.0404.exportSqlData", "dsSsId", "i7c", "dsName", "i7ds",
                        "sql", "select * from I7T_CON order by ID")));
    }

    @Test
    void blobs() throws Exception {
        // Three rows with null DATA; only rows 1 and 2 receive a file below.
        jdbc.update("insert into I7T_CON (ID) values ('1'), ('2'), ('3')");
        byte[] file = "i7 blob".getBytes();
        for (String id : new String[] {"1", "2"}) {
            // The sql parameter takes the form s,table,where-clause, and the bytes go into the
            // field column.
            assertEquals(T, body(multipart("/updateFile.do").file(new MockMultipartFile("update_file", file))
                    .param("f", "BSYS.0404.updata").param("sql", "s,I7T_CON,ID='" + id + "'").param("field", "DATA")));
        }
        // Downloading row 2's DATA returns exactly the uploaded bytes.
        assertArrayEquals(file, mvc.perform(req("downloadFile.ajax", "BSYS.0404.download", "field", "DATA",
                "mysql", "s,I7T_CON,ID='2'")).andReturn().getResponse().getContentAsByteArray());
        // The zip holds one .xls listing plus one file per non-null BLOB, so rows 1 and 2 give two
        // entries and row 3 none.
        assertEquals("[.xls, DATA0.unkown, DATA1.unkown]", blobNames(file));
        assertEquals("[.xls, DATA0.unkown]", blobNames(file, "ID", "2")); // a further column filter
    }

    /**
     * Appends more to the request and returns the sorted entry names with their first 14
     * characters dropped. Every entry that is not .xls must hold the uploaded bytes.
     */
    private String blobNames(byte[] file, String... more) throws Exception {
        byte[] zip = mvc.perform(withParams(req("downloadBlob.do", "BSYS.0404.downloadBlob", "dsSsId", "i7c", "dsName", "i7ds",
                "tableName", "select * from I7T_CON", "fieldName", "DATA"), more)).andReturn().getResponse().getContentAsByteArray();
        TreeSet<String> names = new TreeSet<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // The name is added in the update step, after the entry's body has been checked.
            for (ZipEntry e; (e = z.getNextEntry()) != null; names.add(e.getName().substring(14))) {
                assertTrue(e.getName().endsWith(".xls") || Arrays.equals(file, z.readAllBytes()));
            }
        }
        return names.toString();
    }

    @Test
    void importBlankCells() throws Exception {
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            Sheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("ID");
            sheet.createRow(1).createCell(0).setCellValue("5"); // no cells for NAME, QTY, DATA
            sheet.createRow(3).createCell(0).setCellValue(""); // row 2 is missing, row 3 is empty
            wb.write(xls);
        }
        // Cells missing from row 1 are imported as null, and the missing row 2 and the empty row 3
        // add no rows, so exactly one row exists.
        assertTrue(upload("i7t_con.xls", xls.toByteArray()).startsWith("{\"success\":true"));
        assertEquals(1, jdbc.queryForObject("select count(*) from I7T_CON where ID='5' and NAME is null", Integer.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from I7T_CON", Integer.class));
    }

    /**
     * Posts the workbook as multipart field filePath under the given file name, with the valid
     * connection settings.
     */
    private String upload(String name, byte[] xls) throws Exception {
        return body(withParams(multipart("/dataOfTable.do").file(new MockMultipartFile("filePath", name, null, xls)),
                src(PW, "f", "BSYS.0404.dataOfTable")));
    }
}
