/*
 * Turns a chart payload into per-point display rows in histItemInfos and numeric lists in data,
 * data1 and data2. The payload is a series_data JSON string holding one or three arrays, plus axis
 * labels. Callers set series_name, series_data and xAxis_name (and xAxis_data for one series),
 * then call genData. genData clears histItemInfos itself but only appends to the numeric lists, so
 * clearData must run between calls or values pile up. A parse failure prints or swallows the
 * exception and keeps whatever rows were built before it.
 */
package com.evdavan.william.entity.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evdavan.william.entity.HistItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GetRecordResponse implements Serializable {
    /**
     * Read only on the single-series path, where each point's label comes from the entry at the
     * same index. If it is shorter than the series, the lookup throws and the catch ends row
     * building early.
     */
    private ArrayList<Integer> xAxis_data;
    /**
     * Only its first character is used, appended to every label. A null or empty name throws
     * inside genData's try blocks and stops row building.
     */
    private String xAxis_name;
    /**
     * JSON text of an array of arrays: genData reads element 0 for one series and elements 0 to 2
     * for three.
     */
    private String series_data;
    /**
     * Display rows. On the three-series path each row's value is a comma-joined string with one
     * entry per series that reached that position.
     */
    private List<HistItemInfo> histItemInfos = new ArrayList<>();
    /**
     * Series values in order, with 0 put in place of blank entries so indices stay aligned with
     * the rows.
     */
    private ArrayList<Float> data = new ArrayList<>();
    private ArrayList<Float> data1 = new ArrayList<>();
    private ArrayList<Float> data2 = new ArrayList<>();

    /**
     * Its size picks the branch in genData: 1 means one series and 3 means three. Null or any
     * other size makes genData return with no rows.
     */
    private ArrayList<String> series_name;//名称

    public ArrayList<Integer> getXAxis_data() {
        return xAxis_data;
    }

    public void setXAxis_data(ArrayList<Integer> xAxis_data) {
        this.xAxis_data = xAxis_data;
    }

    public String getXAxis_name() {
        return xAxis_name;
    }

    public void setXAxis_name(String xAxis_name) {
        this.xAxis_name = xAxis_name;
    }

    public String getSeries_data() {
        return series_data;
    }

    public void setSeries_data(String series_data) {
        this.series_data = series_data;
    }

    public ArrayList<Float> getData() {
        return data;
    }

    public void setData(ArrayList<Float> data) {
        this.data = data;
    }

    public ArrayList<Float> getData1() {
        return data1;
    }

    public void setData1(ArrayList<Float> data1) {
        this.data1 = data1;
    }

    public ArrayList<Float> getData2() {
        return data2;
    }

    public void setData2(ArrayList<Float> data2) {
        this.data2 = data2;
    }

    public ArrayList<String> getSeries_name() {
        return series_name;
    }

    public void setSeries_name(ArrayList<String> series_name) {
        this.series_name = series_name;
    }

    public List<HistItemInfo> getHistItemInfos() {
        return histItemInfos;
    }

    public void setHistItemInfos(List<HistItemInfo> histItemInfos) {
        this.histItemInfos = histItemInfos;
    }

    /**
     * Rebuilds the rows from series_data, choosing the branch by the size of series_name. Every
     * parsed value is also appended to the matching numeric list.
     */
    public void genData() {
        histItemInfos.clear();
        JSONArray sets = null;
        // The single-series branch also needs series_data to be non-null. Element 0 is cast to
        // JSONArray, so a non-array element fails here and the method returns.
        if (series_name != null && series_name.size() == 1 && series_data != null) {
            try {
                JSONArray arrays = JSON.parseArray(series_data);
                sets = (JSONArray) arrays.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else if (series_name != null && series_name.size() == 3) {
            JSONArray datas;
            try {
                datas = JSON.parseArray(series_data);//3个dataarray
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                JSONArray data = (JSONArray) datas.get(0);
                JSONArray data1 = (JSONArray) datas.get(1);
                JSONArray data2 = (JSONArray) datas.get(2);
                // The three loops each walk one array and match entries to rows by position. A row
                // that doesn't exist yet is created with label index+1 plus the unit letter, so
                // the longest array sets the row count. A row that a shorter array never reaches
                // gets fewer entries, so entry position alone doesn't identify the series.
                int nIndex = 0;
                Iterator<Object> it = data.iterator();
                while (it.hasNext()) {
                    Object x = it.next();
                    HistItemInfo histItemInfo = new HistItemInfo();
                    if (histItemInfos.size() <= nIndex) {
                        histItemInfo.setDatetime(String.valueOf(nIndex + 1) + xAxis_name.substring(0, 1));
                        histItemInfos.add(histItemInfo);
                    }
                    HistItemInfo histItemInfo2 = histItemInfos.get(nIndex);
                    if (x != null && !x.equals("")) {
                        // Each entry goes through String.valueOf and then parseFloat, so numbers
                        // and numeric strings both work. Anything else throws, and the catch ends
                        // processing with the rows built so far.
                        float kwh = Float.parseFloat(String.valueOf(x));
                        this.data.add(kwh);
                        // Locale.ENGLISH keeps a dot as the decimal separator whatever the default
                        // locale, so the comma used as a joiner stays unambiguous. A row that
                        // starts empty reads ",1.50,2.00" after two passes.
                        histItemInfo2.setValue(histItemInfo2.getValue() + "," + String.format(Locale.ENGLISH, "%.2f", kwh));
                    } else {
                        this.data.add(0f);
                        // A blank entry appends "-" in its series' place, giving e.g. "-,3.00".
                        histItemInfo2.setValue(histItemInfo2.getValue() + ",-");
                    }
                    histItemInfos.set(nIndex, histItemInfo2);
                    nIndex++;

                }
                nIndex = 0;
                it = data1.iterator();
                while (it.hasNext()) {
                    Object x = it.next();
                    HistItemInfo histItemInfo = new HistItemInfo();
                    if (histItemInfos.size() <= nIndex) {
                        histItemInfo.setDatetime(String.valueOf(nIndex + 1) + xAxis_name.substring(0, 1));
                        histItemInfos.add(histItemInfo);
                    }
                    HistItemInfo histItemInfo2 = histItemInfos.get(nIndex);
                    if (x != null && !x.equals("")) {
                        float kwh = Float.parseFloat(String.valueOf(x));
                        this.data1.add(kwh);
                        histItemInfo2.setValue(histItemInfo2.getValue() + "," + String.format(Locale.ENGLISH, "%.2f", kwh));
                    } else {
                        this.data1.add(0f);
                        histItemInfo2.setValue(histItemInfo2.getValue() + ",-");
                    }
                    histItemInfos.set(nIndex, histItemInfo2);
                    nIndex++;
                }
                nIndex = 0;
                it = data2.iterator();
                while (it.hasNext()) {
                    Object x = it.next();
                    HistItemInfo histItemInfo = new HistItemInfo();
                    if (histItemInfos.size() <= nIndex) {
                        histItemInfo.setDatetime(String.valueOf(nIndex + 1) + xAxis_name.substring(0, 1));
                        histItemInfos.add(histItemInfo);
                    }
                    HistItemInfo histItemInfo2 = histItemInfos.get(nIndex);
                    if (x != null && !x.equals("")) {
                        float kwh = Float.parseFloat(String.valueOf(x));
                        this.data2.add(kwh);
                        histItemInfo2.setValue(histItemInfo2.getValue() + "," + String.format(Locale.ENGLISH, "%.2f", kwh));
                    } else {
                        this.data2.add(0f);
                        histItemInfo2.setValue(histItemInfo2.getValue() + ",-");
                    }
                    histItemInfos.set(nIndex, histItemInfo2);
                    nIndex++;
                }

                // Strips the single leading comma left by each row's first append, turning
                // ",1.50,2.00" into "1.50,2.00".
                for (HistItemInfo info : histItemInfos) {
                    if (info.getValue().toString().length()>0 && info.getValue().toString().substring(0, 1).equals(","))
                        info.setValue(info.getValue().substring(1));
                }
                return;
            } catch (Exception e) {
                // unreadable values stop the list quietly
            }
            return;
        } else return;
        // Single-series path: one row per entry, holding the formatted number or "-", labelled
        // from xAxis_data at the same index. For example, xAxis_data [7, 8] and series [3.456, ""]
        // give rows "7"+letter "3.46" and "8"+letter "-", and data [3.456, 0.0].
        try {
            if (sets != null) {
                Iterator<Object> it = sets.iterator();
                int nIndex = 0;
                while (it.hasNext()) {
                    Object x = it.next();

                    HistItemInfo histItemInfo = new HistItemInfo();
                    if (x != null && !x.equals("")) {
                        float kwh = Float.parseFloat(String.valueOf(x));
                        data.add(kwh);
                        histItemInfo.setValue(String.format(Locale.ENGLISH, "%.2f", kwh));

                    } else {
                        data.add(0f);
                        histItemInfo.setValue("-");
                    }
                    histItemInfo.setDatetime(String.valueOf(xAxis_data.get(nIndex)) + xAxis_name.substring(0, 1));
                    histItemInfos.add(histItemInfo);
                    nIndex++;
                }
            }
        } catch (Exception ex) {
            // unreadable values stop the list quietly
        }
    }

    /**
     * Swaps in new list objects rather than clearing the old ones, so lists already returned by
     * getData, getData1 or getData2 keep their contents. Call this before genData to avoid
     * appending to the previous run's values.
     */
    public void clearData() {
        histItemInfos.clear();
        data = new ArrayList<>();
        data1 = new ArrayList<>();
        data2 = new ArrayList<>();
    }
}
