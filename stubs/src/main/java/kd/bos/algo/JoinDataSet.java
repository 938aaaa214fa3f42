/* Stand-in of the host platform: an inner join of two data sets on one field each; values compare by text. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private String leftKey;
    private String rightKey;
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        leftKey = leftField;
        rightKey = rightField;
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Field> fields = new ArrayList<>();
        for (String f : leftFields) {
            // Every joined field is typed LongType here whatever its values hold, unlike the
            // platform, which keeps each selected field's type.
            fields.add(new Field(f, DataType.LongType));
        }
        for (String f : rightFields) {
            fields.add(new Field(f, DataType.LongType));
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row l : left) {
            for (Row r : right) {
                if (Objects.equals(l.getString(leftKey), r.getString(rightKey))) {
                    Object[] row = new Object[fields.size()];
                    for (int i = 0; i < leftFields.length; i++) {
                        row[i] = l.get(leftFields[i]);
                    }
                    for (int i = 0; i < rightFields.length; i++) {
                        row[leftFields.length + i] = r.get(rightFields[i]);
                    }
                    rows.add(row);
                }
            }
        }
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), rows);
    }
}
