/*
 * Mutable holder for an operation's outcome: a main int value, further int values, a success flag
 * and a name, each behind a plain getter and setter; getValues returns the stored array itself.
 */
package app.emv.net;

public final class ReadResult {

    private int value;                              //执行返回结果值
    private int[] values;                           //其他返回结果
    private boolean flag;                           //执行是否成功
    private String name;                            //结果名称

    public void setValue(final int value) {
        this.value = value;
    }

    public int[] getValues() {
        return values;
    }

    public int getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setValues(final int[] values) {
        this.values = values;
    }

    public void setFlag(final boolean flag) {
        this.flag = flag;
    }

}
