package app.skip.alarm;

import java.io.Serializable;

/**
 * Plain serializable holder; every field is public and unvalidated.
 */
public class MeasureRecord implements Serializable {


    /**
     * Kept fixed so records serialized earlier still deserialize; renaming or retyping fields
     * still breaks them.
     */
    public static final long serialVersionUID = 1781102348190850847L;
    public int id;
    public int useId;//用户id
    public String recordTime;//测量时间
    public float rweight;//体重
    public long rbmr;//卡路里bmr
    public String scaleType;//体脂称类型
    public float rbmi;//bmi指数
    public float rbodyfatRate;//体脂率
    public String level;//身材水平
    public float rbodywater;//水分
    public float rmuscle;//肌肉量
    public float rvisceralfat;//内脏脂肪量
    public float rbone;//骨量
    public float bodyAge;//身体年龄
    public float htProteinPercentage;//蛋白质
    public float htZTwoLegs;//阻抗
    public String sex;//性别
    public int unitType;//体重单位
    public boolean isEffective;//是否称测量
    public String compareRecord;//比较记录
    public String ugroup;//用户的组

}
