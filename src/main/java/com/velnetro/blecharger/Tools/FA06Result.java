/*
 * Serializable data holder pairing a curve block number with a list of result entries, each entry
 * holding three integers: voltage, current and AH. Every value comes in and goes out through plain
 * getters and setters, so the class does no conversion or checking of its own.
 */
package com.velnetro.blecharger.Tools;

import java.io.Serializable;
import java.util.List;

public class FA06Result implements Serializable {

    private int CurveBlockNumber;
    private List<ResultBean> Result;

    public int getCurveBlockNumber() {
        return CurveBlockNumber;
    }

    public void setCurveBlockNumber(int CurveBlockNumber) {
        this.CurveBlockNumber = CurveBlockNumber;
    }

    public List<ResultBean> getResult() {
        return Result;
    }

    public void setResult(List<ResultBean> Result) {
        this.Result = Result;
    }

    /**
     * Single entry of the list; it is also Serializable, so the whole result object can be
     * serialized together with its entries.
     */
    public static class ResultBean implements Serializable {

        private int Voltage;
        private int Current;
        private int AH;

        public int getVoltage() {
            return Voltage;
        }

        public void setVoltage(int Voltage) {
            this.Voltage = Voltage;
        }

        public int getCurrent() {
            return Current;
        }

        public void setCurrent(int Current) {
            this.Current = Current;
        }

        public int getAH() {
            return AH;
        }

        public void setAH(int AH) {
            this.AH = AH;
        }
    }
}
