/*
 * Stand-in of the host platform: the command-line start, playing the host's part.
 * Arguments: <seed.sql> <entity> <opKey> <id,id,...> [variable=value ...]. It creates the tables of
 * every entity in the metadata, runs the seed SQL, loads the bills by id, runs the operation with
 * those option variables (system properties come from -D), prints the result, then every
 * non-empty table row by row.
 */
package kd.bos.host;

import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.PrintStream;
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
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Start {
    private static final DBRoute ROUTE = DBRoute.of("host");

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: <seed.sql> <entity> <opKey> <id,id,...> [variable=value ...]");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        prepare(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        OperateOption option = OperateOption.create();
        for (String variable : Arrays.copyOfRange(args, 4, args.length)) {
            String[] pair = variable.split("=", 2);
            option.setVariableValue(pair[0], pair.length > 1 ? pair[1] : "");
        }
        List<Long> ids = Arrays.stream(args[3].split(",")).map(Long::valueOf).collect(Collectors.toList());
        DynamicObject[] bills = BusinessDataServiceHelper.load(args[1], "id", new QFilter("id", "in", ids).toArray());
        out.println(args[1] + " " + args[2] + " " + ids + ": " + OperationServiceHelper.executeOperate(args[2], args[1], bills, option));
        SqlBuilder tables = new SqlBuilder().append("select table_name from information_schema.tables"
                + " where table_schema = 'PUBLIC' order by table_name");
        for (Row table : DB.queryDataSet("host", ROUTE, tables)) {
            DataSet rows = DB.queryDataSet("host", ROUTE, new SqlBuilder().append("select * from " + table.getString("table_name") + " order by 1"));
            List<String> lines = new ArrayList<>();
            for (Row row : rows) {
                lines.add(Arrays.stream(rows.getRowMeta().getFieldNames()).map(row::getString).collect(Collectors.joining(" | ")));
            }
            if (!lines.isEmpty()) {
                out.println("-- " + table.getString("table_name").toLowerCase() + " (" + String.join(", ", rows.getRowMeta().getFieldNames()) + ")");
                lines.forEach(out::println);
            }
        }
    }

    /** A new empty database with the tables of every entity, then the seed SQL. */
    public static void prepare(String seedSql) {
        DB.execute(ROUTE, new SqlBuilder().append("drop all objects"));
        for (MainEntityType type : EntityMetadataCache.getAllTypes().values()) {
            type.getCreateSql().forEach(sql -> DB.execute(ROUTE, new SqlBuilder().append(sql)));
        }
        if (!seedSql.trim().isEmpty()) {
            DB.execute(ROUTE, new SqlBuilder().append(seedSql));
        }
    }
}
