/*
 * Feeds an Android ExpandableListView with meter rows grouped under text headers, using two
 * parallel lists: gData holds one header per group and iData holds that group's children at the
 * same index. Group rows show the header and a "valid/total" count, where valid children are those
 * whose getS() is neither 1 nor 2. Child rows are bound from a MeterResponseSimple:
 * MeterTypeUtils.isOnlineWater on the id string chooses the electric or water branch, id prefixes
 * choose the device image, getM(), getC() and getPim() choose which balance is shown and how it is
 * colored, and getS() chooses the status texts. Both row kinds recycle views through holders
 * stored in the view tag, so a value one branch sets has to be set again by the other branches.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.william.entity.bean.MeterResponseSimple;
import com.evdavan.william.evdavan.R;
import com.evdavan.william.utils.MeterTypeUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Description 电表、水表列表适配器
 */
public class DeviceListAdapter extends BaseExpandableListAdapter {

    /**
     * Group headers, indexed by group position. The list is held by reference, so changes made by
     * the owner show up once the adapter is notified of a data change.
     */
    public ArrayList<String> gData;
    /**
     * Children for each group, where iData.get(g) belongs to the header gData.get(g). It must hold
     * at least as many groups as gData, because getGroupCount reads gData while getChildrenCount
     * and both view methods index into this list.
     */
    public ArrayList<ArrayList<MeterResponseSimple>> iData;
    /**
     * Used to inflate row layouts and to resolve string resources while binding.
     */
    private Context context;

    /**
     * Stores the caller's lists as given, without copying them, so later edits to them change what
     * the adapter shows.
     */
    public DeviceListAdapter(ArrayList<String> Data,
                             ArrayList<ArrayList<MeterResponseSimple>> iData,
                             Context context) {
        gData = Data;
        this.iData = iData;
        this.context = context;
    }

    /**
     * The group count comes from gData alone, and every group position the list asks about is then
     * used to index iData.
     */
    public int getGroupCount() {
        return gData.size();
    }

    public int getChildrenCount(int groupPosition) {
        return iData.get(groupPosition).size();
    }

    public String getGroup(int groupPosition) {
        return gData.get(groupPosition);
    }

    public MeterResponseSimple getChild(int groupPosition,
                                        int childPosition) {
        return iData.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, which is consistent with hasStableIds returning false.
     */
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    /**
     * Child ids repeat across groups because only childPosition is returned, e.g. the first child
     * of every group has id 0.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {

        // Holder pattern: findViewById runs only when a row is first inflated, and recycled rows
        // get their holder back from the tag.
        ViewHolderGroup groupHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_list_group, parent, false);
            groupHolder = new ViewHolderGroup();

            groupHolder.tv_group_name = convertView.findViewById(R.id.tv_group_name);
            groupHolder.tv_group_cnt = convertView.findViewById(R.id.tv_group_cnt);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolderGroup) convertView.getTag();
        }


        // The header and the count are rewritten on every call, so a recycled group row never
        // keeps another group's text.
        groupHolder.tv_group_name.setText(gData.get(groupPosition));
        // Counts children whose getS() is neither 1 nor 2, the two values for which the child row
        // shows the lxb or offline text. For children with getS() values 1, 3 and 6 this gives
        // valid = 2 and the text "2/3"; an empty group shows "0/0".
        int valid = 0;
        int i;
        for (i = 0; i < iData.get(groupPosition).size(); ++i) {
            if (iData.get(groupPosition).get(i).getS() != 1 && iData.get(groupPosition).get(i).getS() != 2) {
                ++valid;
            }
        }
        groupHolder.tv_group_cnt.setText(valid + "/" + iData.get(groupPosition).size());

        return convertView;
    }


    /**
     * Returning true lets taps on any meter row reach the list's child-click listener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Caches the two text views of a group row so they are looked up once per inflated view.
     */
    private static class ViewHolderGroup {
        private TextView tv_group_name,
                tv_group_cnt;
    }


    /**
     * Binds one meter row. It recycles the view, chooses electric or water formatting, then sets
     * the signal icon and finally the status texts. The status step comes last because some status
     * values replace the signal icon chosen just before it.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        final ViewHolderItem holder;
        final View rowView;

        // A new row is inflated without attaching it to the parent, as AdapterView requires, and
        // all eleven views are cached in the holder.
        if (convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
            holder = new ViewHolderItem();
            rowView.setTag(holder);

            holder.meterName = rowView.findViewById(R.id.tv_metername);
            holder.meterNo = rowView.findViewById(R.id.tv_meterno);
            holder.status = rowView.findViewById(R.id.img_status);
            holder.usedValue = rowView.findViewById(R.id.tv_usedvalue);

            holder.img_xinhao = rowView.findViewById(R.id.img_xinhao);
            holder.metStatus = rowView.findViewById(R.id.tv_met_status);
            holder.metRS = rowView.findViewById(R.id.tv_met_rs);
            holder.tv_kwhnam = rowView.findViewById(R.id.tv_kwhnam);
            holder.temper = rowView.findViewById(R.id.tv_temper);

            holder.img_power = rowView.findViewById(R.id.img_power);

        } else {
            rowView = convertView;
            holder = (ViewHolderItem) rowView.getTag();
        }


        // Any exception thrown while binding is caught below. The row is then returned partly
        // bound and may still show values left over from the item it last displayed.
        try {
            MeterResponseSimple itemInfo = iData.get(groupPosition).get(childPosition);

            // A null child leaves a recycled row's previous content in place.
            if (itemInfo == null) {
                return rowView;
            }

            holder.meterNo.setText(itemInfo.getI().toString());
            holder.meterName.setText(itemInfo.getN());

            // Electric rows hide the power icon. The water branch sets it back to VISIBLE because
            // recycled views can move between the two kinds.
            if (!MeterTypeUtils.isOnlineWater(itemInfo.getI().toString())) {
                // 如果是电表
                holder.img_power.setVisibility(View.GONE);
                // The 1- to 4-character id prefixes select the device image. An id shorter than 4
                // characters makes substring throw, and the catch block below then stops the
                // binding.
                String temp = itemInfo.getI().toString().substring(0, 1);
                String temp2 = itemInfo.getI().toString().substring(0, 2);
                String temp3 = itemInfo.getI().toString().substring(0, 3);
                String temp4 = itemInfo.getI().toString().substring(0, 4);
                // Longer prefixes are tested before shorter ones so that a specific match wins.
                // For the id "1712345", "1712" matches nothing and "171" gives e171, so the row
                // never reaches the "17" test that would give e170. An id starting "3920" gives
                // e392. Anything unmatched falls back to e0.
                if (temp4.equals("3990") || temp4.equals("3991")) {
                    holder.status.setImageResource(R.mipmap.e3990);
                } else if (temp4.equals("3992")) {
                    holder.status.setImageResource(R.mipmap.e3992);
                } else if (temp4.equals("2025")) {
                    holder.status.setImageResource(R.mipmap.e2025);
                } else if (temp3.equals("110")) {
                    holder.status.setImageResource(R.mipmap.e110);
                } else if (temp3.equals("171") || temp3.equals("172") || temp3.equals("175") || temp3.equals("176") || temp3.equals("177")) {
                    holder.status.setImageResource(R.mipmap.e171);
                } else if (temp3.equals("200") || temp3.equals("201")) {
                    holder.status.setImageResource(R.mipmap.e200);
                } else if (temp3.equals("390") || temp3.equals("391")) {
                    holder.status.setImageResource(R.mipmap.e390);
                } else if (temp3.equals("392")) {
                    holder.status.setImageResource(R.mipmap.e392);
                } else if (temp2.equals("38")) {
                    holder.status.setImageResource(R.mipmap.e380);
                } else if (temp2.equals("19")) {
                    holder.status.setImageResource(R.mipmap.e191);
                } else if (temp2.equals("18")) {
                    holder.status.setImageResource(R.mipmap.e180);
                } else if (temp2.equals("17")) {
                    holder.status.setImageResource(R.mipmap.e170);
                } else if (temp2.equals("16")) {
                    holder.status.setImageResource(R.mipmap.e160);
                } else if (temp2.equals("15")) {
                    holder.status.setImageResource(R.mipmap.e150);
                } else if (temp.equals("7")) {
                    holder.status.setImageResource(R.mipmap.e700);
                } else if (temp.equals("6")) {
                    holder.status.setImageResource(R.mipmap.e600);
                } else {
                    holder.status.setImageResource(R.mipmap.e0);
                }

                // getM() chooses the figure: 1 shows the total from getT() in kWh, 4 shows a time
                // from getE() in hours, and any other value shows either a money balance or a
                // remaining amount, depending on getC() and getPim().
                if (itemInfo.getM() == 1) {
                    holder.tv_kwhnam.setText(R.string.zongdianl);
                    if (itemInfo.getT() != null) {
                        // Locale.ENGLISH keeps the decimal separator a dot whatever the device
                        // locale, e.g. 12.5 is shown as "12.50 kWh".
                        holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getT()) + " kWh");
                        holder.usedValue.setTextColor(Color.BLACK);
                    } else {
                        holder.usedValue.setText("");
                    }
                } else if (itemInfo.getM() == 4) {
                    holder.tv_kwhnam.setText(R.string.剩余时间_);
                    if (itemInfo.getE() != null) {
                        holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getE()) + " " + context.getString(R.string.小时));

                        // Color rule shared by the balance branches: values at or below 0 are red,
                        // values above 0 but below getW() are orange #F79B49, and everything else
                        // is black. With getW() = 10, a value of 3.5 is orange, 0 is red and 12 is
                        // black.
                        if (itemInfo.getE() <= 0) {
                            holder.usedValue.setTextColor(Color.RED);
                        } else if (itemInfo.getE() > 0 && itemInfo.getE() < itemInfo.getW()) {
                            holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                        } else {
                            holder.usedValue.setTextColor(Color.BLACK);
                        }

                    } else {
                        holder.usedValue.setText("");
                    }
                } else {
                    // When getC() is 0 the money balance from getEm() is shown, whatever getPim()
                    // returns. Otherwise getPim() == 0 selects the energy balance from getE(), and
                    // any other getPim() value falls back to the money balance.
                    if (itemInfo.getC() == 0) {
                        holder.tv_kwhnam.setText(R.string.rest_m);
                        holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getEm()) + " " + context.getString(R.string.yuan));

                        if (itemInfo.getEm() <= 0) {
                            holder.usedValue.setTextColor(Color.RED);
                        } else if (itemInfo.getEm() > 0 && itemInfo.getEm() < itemInfo.getW()) {
                            holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                        } else {
                            holder.usedValue.setTextColor(Color.BLACK);
                        }
                    } else {
                        if (itemInfo.getPim() == 0) {
                            holder.tv_kwhnam.setText(R.string.rest_e);
                            if (itemInfo.getE() != null) {
                                holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getE()) + " kWh");

                                if (itemInfo.getE() <= 0) {
                                    holder.usedValue.setTextColor(Color.RED);
                                } else if (itemInfo.getE() > 0 && itemInfo.getE() < itemInfo.getW()) {
                                    holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                } else {
                                    holder.usedValue.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.usedValue.setText("");
                            }
                        } else {
                            holder.tv_kwhnam.setText(R.string.rest_m);
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getEm()) + " " + context.getString(R.string.yuan));

                            if (itemInfo.getEm() <= 0) {
                                holder.usedValue.setTextColor(Color.RED);
                            } else if (itemInfo.getEm() > 0 && itemInfo.getEm() < itemInfo.getW()) {
                                holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                            } else {
                                holder.usedValue.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }

                // Electric temperature is printed from getP()'s own toString, without fixed
                // decimals.
                if (itemInfo.getP() != null) {
                    holder.temper.setText((itemInfo.getP().toString()) + "℃");
                    // A value of 999 or more replaces the text just set with "--" in black. Values
                    // from 80 up to 999 are red, and a null value clears the field.
                    if (itemInfo.getP() >= 999) {
                        holder.temper.setText("--");
                        holder.temper.setTextColor(Color.BLACK);
                    } else if (itemInfo.getP() >= 80) {
                        holder.temper.setTextColor(Color.RED);
                    } else {
                        holder.temper.setTextColor(Color.BLACK);
                    }
                } else {
                    holder.temper.setText("");
                }

            } else {
                holder.img_power.setVisibility(View.VISIBLE);

                // Water image by prefix: "51" or "504" gives w510, otherwise a leading "4" gives
                // w400, and any other id gives w500.
                String temp = itemInfo.getI().toString().substring(0, 2);
                if (temp.equals("51") || itemInfo.getI().toString().substring(0, 3).equals("504")) {
                    holder.status.setImageResource(R.mipmap.w510);
                } else if (itemInfo.getI().toString().substring(0, 1).equals("4")) {
                    holder.status.setImageResource(R.mipmap.w400);
                } else {
                    holder.status.setImageResource(R.mipmap.w500);
                }

                // The same getM(), getC() and getPim() selection and color rule as the electric
                // branch. Here the units are m³ and the labels are tol_w and rest_w in place of
                // zongdianl and rest_e.
                if (itemInfo.getM() == 1) {
                    holder.tv_kwhnam.setText(R.string.tol_w);
                    if (itemInfo.getT() != null) {
                        holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getT()) + " m³");
                        holder.usedValue.setTextColor(Color.BLACK);
                    } else {
                        holder.usedValue.setText("");
                    }
                } else if (itemInfo.getM() == 4) {
                    holder.tv_kwhnam.setText(R.string.剩余时间_);

                    if (itemInfo.getE() != null) {
                        holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getE()) + " " + context.getString(R.string.小时));

                        if (itemInfo.getE() <= 0) {
                            holder.usedValue.setTextColor(Color.RED);
                        } else if (itemInfo.getE() > 0 && itemInfo.getE() < itemInfo.getW()) {
                            holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                        } else {
                            holder.usedValue.setTextColor(Color.BLACK);
                        }
                    } else {
                        holder.usedValue.setText("");
                    }
                } else {
                    if (itemInfo.getC() == 0) {
                        holder.tv_kwhnam.setText(R.string.rest_m);
                        holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getEm()) + " " + context.getString(R.string.yuan));

                        if (itemInfo.getEm() <= 0) {
                            holder.usedValue.setTextColor(Color.RED);
                        } else if (itemInfo.getEm() > 0 && itemInfo.getEm() < itemInfo.getW()) {
                            holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                        } else {
                            holder.usedValue.setTextColor(Color.BLACK);
                        }
                    } else {
                        if (itemInfo.getPim() == 0) {
                            holder.tv_kwhnam.setText(R.string.rest_w);
                            if (itemInfo.getE() != null) {
                                holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getE()) + " m³");

                                if (itemInfo.getE() <= 0) {
                                    holder.usedValue.setTextColor(Color.RED);
                                } else if (itemInfo.getE() > 0 && itemInfo.getE() < itemInfo.getW()) {
                                    holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                                } else {
                                    holder.usedValue.setTextColor(Color.BLACK);
                                }
                            } else {
                                holder.usedValue.setText("");
                            }
                        } else {
                            holder.tv_kwhnam.setText(R.string.rest_m);
                            holder.usedValue.setText(String.format(Locale.ENGLISH, "%.2f", itemInfo.getEm()) + " " + context.getString(R.string.yuan));

                            if (itemInfo.getEm() <= 0) {
                                holder.usedValue.setTextColor(Color.RED);
                            } else if (itemInfo.getEm() > 0 && itemInfo.getEm() < itemInfo.getW()) {
                                holder.usedValue.setTextColor(Color.parseColor("#F79B49"));
                            } else {
                                holder.usedValue.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }

                if (itemInfo.getP() != null) {
                    // Water temperature uses one decimal, and its red case is the opposite end of
                    // the scale: values at or below 0, for example -2.0℃. A value of 999 or more
                    // still shows "--".
                    holder.temper.setText(String.format(Locale.ENGLISH, "%.1f", itemInfo.getP()) + "℃");
                    if (itemInfo.getP() >= 999) {
                        holder.temper.setText("--");
                        holder.temper.setTextColor(Color.BLACK);
                    } else if (itemInfo.getP() <= 0) {
                        holder.temper.setTextColor(Color.RED);
                    } else {
                        holder.temper.setTextColor(Color.BLACK);
                    }
                } else {
                    holder.temper.setText("");
                }


                // The power icon is chosen from two tests. getO() being null or 1 chooses between
                // the power1x and power0x pair, and getV() being null or below 3 chooses the x0
                // icon over x1; getO() = 2 with getV() = 5 gives power01.
                if (itemInfo.getO() == null || itemInfo.getO() == 1) {
                    if (itemInfo.getV() == null || itemInfo.getV() < 3) {
                        holder.img_power.setImageResource(R.mipmap.power10);
                    } else {
                        holder.img_power.setImageResource(R.mipmap.power11);
                    }
                } else {
                    if (itemInfo.getV() == null || itemInfo.getV() < 3) {
                        holder.img_power.setImageResource(R.mipmap.power00);
                    } else {
                        holder.img_power.setImageResource(R.mipmap.power01);
                    }
                }
            }
            // Signal icon from getX(): null gives signal0, above 66 gives signal3, below 33 gives
            // signal1, and 33 to 66 gives signal2. Statuses 1, 2 and 5 replace it with signal0
            // further down.
            if (itemInfo.getX() == null) {
                holder.img_xinhao.setImageResource(R.mipmap.signal0);
            } else {
                if (itemInfo.getX() > 66) {
                    holder.img_xinhao.setImageResource(R.mipmap.signal3);
                } else {
                    if (itemInfo.getX() < 33) {
                        holder.img_xinhao.setImageResource(R.mipmap.signal1);
                    } else {
                        holder.img_xinhao.setImageResource(R.mipmap.signal2);
                    }
                }
            }
            // Statuses 1 and 2 show a red status text and clear the second status line. They also
            // force signal0, overriding the icon set above.
            if (itemInfo.getS() == 1) {
                holder.metStatus.setText(context.getString(R.string.lxb));
                holder.metRS.setText("");
                holder.metStatus.setTextColor(Color.RED);
                holder.img_xinhao.setImageResource(R.mipmap.signal0);
            } else if (itemInfo.getS() == 2) {
                holder.metStatus.setText(context.getString(R.string.offline));
                holder.metRS.setText("");
                holder.metStatus.setTextColor(Color.RED);
                holder.img_xinhao.setImageResource(R.mipmap.signal0);
            } else if (itemInfo.getS() == 3 || itemInfo.getS() == 4 || itemInfo.getS() == 8) {
                String alarmStatus = "";
                int jishu = 0;
                // Each test isolates one bit by dividing by a power of two and then taking the
                // remainder of 2. For getA() = 5, 5 % 2 = 1 adds cichang, 5 / 2 % 2 = 0 skips
                // kaigai, and 5 / 4 % 2 = 1 adds chaogonglv, so jishu ends at 2.
                if ((itemInfo.getA()) % 2 == 1) {
                    jishu = 1;
                    alarmStatus += context.getString(R.string.cichang) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 2 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.kaigai) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 4 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.chaogonglv) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 8 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.gaoyatiaozha) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 16 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.diyatiaozha) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                // With no alarm bits the text becomes online in blue. With two or more alarms it
                // is replaced by the single duogebaojing text, so only a lone alarm shows its own
                // name, with a trailing space.
                if (jishu == 0) {
                    alarmStatus = context.getString(R.string.online);
                    holder.metStatus.setTextColor(0xFF006AB7);
                } else if (jishu != 1) {
                    alarmStatus = context.getString(R.string.duogebaojing);
                }

                holder.metStatus.setText(alarmStatus);

                // The bracketed second line depends on the status: 3 gives the on text, 8 the
                // onbao text and 4 the off text in red. Each has a water or an electric wording
                // chosen by MeterTypeUtils.isOnlineWater.
                if (itemInfo.getS() == 3) {
                    if (MeterTypeUtils.isOnlineWater(itemInfo.getI().toString())) {
                        holder.metRS.setText("(" + context.getString(R.string.wateron) + ")");
                    } else {
                        holder.metRS.setText("(" + context.getString(R.string.eleon) + ")");
                    }

                    holder.metRS.setTextColor(0xFF006AB7);
                } else if (itemInfo.getS() == 8) {
                    if (MeterTypeUtils.isOnlineWater(itemInfo.getI().toString())) {
                        holder.metRS.setText("(" + context.getString(R.string.wateronbao) + ")");
                    } else {
                        holder.metRS.setText("(" + context.getString(R.string.eleonbao) + ")");
                    }
                    holder.metRS.setTextColor(0xFF006AB7);
                } else {
                    if (MeterTypeUtils.isOnlineWater(itemInfo.getI().toString())) {
                        holder.metRS.setText("(" + context.getString(R.string.wateroff) + ")");
                    } else {
                        holder.metRS.setText("(" + context.getString(R.string.eleoff) + ")");
                    }
                    holder.metRS.setTextColor(0xFFFF0000);
                }
            } else if (itemInfo.getS() == 5) {
                // Status 5 shows neverconnected in red, clears the second line and forces signal0.
                holder.metStatus.setText(R.string.neverconnected);
                holder.metStatus.setTextColor(0xFFFF0000);
                holder.metRS.setText("");
                holder.img_xinhao.setImageResource(R.mipmap.signal0);
            } else if (itemInfo.getS() == 6) {
                // Status 6 builds the same alarm text from getA() as statuses 3, 4 and 8. Its
                // bracketed line is chosen by getR() instead of getS().
                String alarmStatus = "";
                int jishu = 0;
                if ((itemInfo.getA()) % 2 == 1) {
                    jishu = 1;
                    alarmStatus += context.getString(R.string.cichang) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 2 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.kaigai) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 4 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.chaogonglv) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 8 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.gaoyatiaozha) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if ((itemInfo.getA()) / 16 % 2 == 1) {
                    jishu++;
                    alarmStatus += context.getString(R.string.diyatiaozha) + " ";
                    holder.metStatus.setTextColor(Color.RED);
                }
                if (jishu == 0) {
                    alarmStatus = context.getString(R.string.online);
                    holder.metStatus.setTextColor(0xFF006AB7);
                } else if (jishu != 1) {
                    alarmStatus = context.getString(R.string.duogebaojing);
                }

                holder.metStatus.setText(alarmStatus);

                // getR() 0 gives the on text, 10 gives the onbao text, and any other value gives
                // the red off text. Each one takes the water or electric wording as above.
                if (itemInfo.getR() == 0) {
                    if (MeterTypeUtils.isOnlineWater(itemInfo.getI().toString())) {
                        holder.metRS.setText("(" + context.getString(R.string.wateron) + ")");
                    } else {
                        holder.metRS.setText("(" + context.getString(R.string.eleon) + ")");
                    }

                    holder.metRS.setTextColor(0xFF006AB7);
                } else if (itemInfo.getR() == 10) {
                    if (MeterTypeUtils.isOnlineWater(itemInfo.getI().toString())) {
                        holder.metRS.setText("(" + context.getString(R.string.wateronbao) + ")");
                    } else {
                        holder.metRS.setText("(" + context.getString(R.string.eleonbao) + ")");
                    }
                    holder.metRS.setTextColor(0xFF006AB7);
                } else {
                    if (MeterTypeUtils.isOnlineWater(itemInfo.getI().toString())) {
                        holder.metRS.setText("(" + context.getString(R.string.wateroff) + ")");
                    } else {
                        holder.metRS.setText("(" + context.getString(R.string.eleoff) + ")");
                    }
                    holder.metRS.setTextColor(0xFFFF0000);
                }
            } else if (itemInfo.getS() == 7) {
                // Status 7 shows czerror in red and clears the second line. The signal icon chosen
                // above is kept.
                holder.metStatus.setText(context.getString(R.string.czerror));

                holder.metRS.setText("");
                holder.metStatus.setTextColor(0xFFFF0000);
            } else {
                // Any other status clears both texts. Their colors are not set here, so they keep
                // whatever color they already had.
                holder.metStatus.setText("");
                holder.metRS.setText("");
            }
        } catch (Exception e) {
            // The exception is only logged, and the row is still returned so the list can draw it.
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * Caches every view the child binding writes, so a recycled row is rebound without any
     * findViewById lookups.
     */
    private static class ViewHolderItem {
        TextView usedValue;
        TextView meterName;
        TextView meterNo;
        TextView metStatus;
        ImageView img_xinhao;
        ImageView img_power;
        ImageView status;

        TextView metRS;

        TextView tv_kwhnam;
        TextView temper;
    }
}
