/*
 * Runs each of the application's SQL builders against the real schema, and checks what two main
 * methods print.
 */
package jes.ioc.dao.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.*;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;
import jes.ext.entity.RoleMember;

class ExtSqlProviderTest extends JesTestBase {

    @Test
    void buildersRunOnTheSchema() throws Exception {
        for (Method m : ExtSqlProvider.class.getDeclaredMethods()) {
            // Each builder takes one argument, either an empty HashMap or a RoleMember. Splitting
            // at every #{...} with limit -1 keeps trailing empties, so A=#{a} and B=#{b} gives
            // three pieces, rejoined as A=? and B=? with two admin arguments.
            String[] sql = ((String) m.invoke(new ExtSqlProvider(), m.getParameterTypes()[0] == Map.class ? new HashMap<>() : new RoleMember())).split("#\\{[^}]*}", -1);
            jdbc.queryForList(String.join("?", sql), Collections.nCopies(sql.length - 1, "admin").toArray());
        }
    }

    @Test
    void commandLineEntryPointsPrint() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured with autoflush, and System.out is restored in finally even if a main
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            jes.ext.util.LoggingUtils.main(new String[0]); // the logger count, twice
            jes.ioc.s.ext.DataSourceService.main(new String[0]); // the user's home folder
        } finally {
            System.setOut(out);
        }
        // Pattern.quote keeps path characters such as backslashes literal, and \R accepts any line
        // break.
        assertTrue(printed.toString().matches("\\d+\\R\\d+\\R" + Pattern.quote(System.getProperty("user.home")) + "\\R"), printed.toString());
    }
}
