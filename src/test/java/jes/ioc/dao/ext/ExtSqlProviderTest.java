package jes.ioc.dao.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.*;

import org.junit.jupiter.api.Test;

import jes.JesTestBase;
import jes.ext.entity.RoleMember;

class ExtSqlProviderTest extends JesTestBase {

    @Test
    void buildersRunOnTheSchema() throws Exception {
        for (Method m : ExtSqlProvider.class.getDeclaredMethods()) {
            String[] sql = ((String) m.invoke(new ExtSqlProvider(), m.getParameterTypes()[0] == Map.class ? new HashMap<>() : new RoleMember())).split("#\\{[^}]*}", -1);
            jdbc.queryForList(String.join("?", sql), Collections.nCopies(sql.length - 1, "admin").toArray());
        }
        assertEquals("select * from jes_sub_system  where SS_ID <> 'it''s'", new ExtSqlProvider().querySub(Map.of("f.SS_ID:ne", "it's")));
        jes.ext.util.LoggingUtils.main(new String[0]); // the two command-line entry points run
        jes.ioc.s.ext.DataSourceService.main(new String[0]);
    }
}
