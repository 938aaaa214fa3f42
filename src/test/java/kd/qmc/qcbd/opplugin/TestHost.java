/*
 * Lets the tests seed data, run a platform operation on stored bills and read tables back as
 * strings. A test first calls prepare with SQL text, often read by example from the examples
 * directory. Then run loads the bills by id through load and executes the named operation on them.
 * Finally rows queries the test route and flattens each row so it can be compared with a list of
 * strings.
 */
package kd.qmc.qcbd.opplugin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Start;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Seeds the database, runs operations as the host does and reads tables back. */
public final class TestHost {
    public static void prepare(String seedSql) {
        Start.prepare(seedSql);
    }

    /** The text of a seed file under examples/. */
    public static String example(String name) throws IOException {
        // The path is relative, so the tests must run with the project directory as working
        // directory, and reading as UTF-8 keeps the non-ASCII text in the seed files intact.
        return new String(Files.readAllBytes(Paths.get("examples", name)), StandardCharsets.UTF_8);
    }

    public static OperateOption option(String name, String value) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(name, value);
        return option;
    }

    public static DynamicObject[] load(String entity, Object... ids) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter("id", "in", ids).toArray());
    }

    public static OperationResult run(String entity, String opKey, OperateOption option, Object... ids) {
        // The operation key comes before the entity name in this call, the reverse of the order of
        // run's own parameters.
        return OperationServiceHelper.executeOperate(opKey, entity, load(entity, ids), option);
    }

    /** Each row as its values joined by " | ". */
    public static List<String> rows(String sql) {
        DataSet rows = DB.queryDataSet("test", DBRoute.of("test"), new SqlBuilder().append(sql));
        List<String> lines = new ArrayList<>();
        for (Row row : rows) {
            // For example, a row with the values SN2 and FAIL becomes "SN2 | FAIL", and a column
            // whose text is empty leaves nothing after its separator, as in "SN1 | ".
            lines.add(Arrays.stream(rows.getRowMeta().getFieldNames()).map(row::getString).collect(Collectors.joining(" | ")));
        }
        return lines;
    }
}
