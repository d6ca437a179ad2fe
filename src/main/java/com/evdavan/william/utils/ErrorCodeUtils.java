/*
 * Turns numeric result codes into localized message text by looking each one up in the string
 * resources of the given Context. There are two separate tables: getError for one code set, with
 * errcode_ keys, and getTTLockError for another, with tterrcode_ keys. Each table is a switch
 * whose cases all return at once, so the order of the cases has no effect. A non-null code that is
 * not in a table gets the shared weizhi string instead of null. The text follows the locale of the
 * Context's resources, so the same code can give different text after the app language changes.
 */
package com.evdavan.william.utils;

import android.content.Context;

import com.evdavan.william.evdavan.R;

/**
 * Holds no state; both methods are static and depend only on their arguments and the Context.
 */
public class ErrorCodeUtils {

    /**
     * Code 5015 is the only code where the object argument matters. When the object is non-null,
     * it is returned as the message itself. For every other code, and for 5015 with a null object,
     * the packaged resource text is used. A null code throws NullPointerException when it is
     * unboxed in the first comparison.
     */
    public static String getError(Context context, Integer code,Object object) {
        // Example: getError(ctx, 5015, "Card expired") returns "Card expired" unchanged.
        // getError(ctx, 5015, null) skips this block and reaches case 5015 below, which returns
        // errcode_5015.
        if (code == 5015) {
            if (object != null) {
                // The cast assumes a String. Any other non-null type throws ClassCastException
                // here rather than falling back to the resource text.
                return (String) object;
            }
        }
        // The switch unboxes code again; each case returns directly, so no case falls through into
        // the next.
        switch (code) {
            // Codes 200 and 202 have their own messages, so they do not end at the weizhi default.
            case 200:
                return context.getString(R.string.errcode_200);
            case 202:
                return context.getString(R.string.errcode_202);
            case 1402:
                return context.getString(R.string.errcode_1402);
            // The 4000 series has gaps: 4001, 4019, 4021 to 4037 and 4039 have no case and return
            // weizhi.
            case 4000:
                return context.getString(R.string.errcode_4000);
            case 4002:
                return context.getString(R.string.errcode_4002);
            case 4003:
                return context.getString(R.string.errcode_4003);
            case 4004:
                return context.getString(R.string.errcode_4004);
            case 4005:
                return context.getString(R.string.errcode_4005);
            case 4006:
                return context.getString(R.string.errcode_4006);
            case 4007:
                return context.getString(R.string.errcode_4007);
            case 4008:
                return context.getString(R.string.errcode_4008);
            case 4009:
                return context.getString(R.string.errcode_4009);
            case 4010:
                return context.getString(R.string.errcode_4010);
            case 4011:
                return context.getString(R.string.errcode_4011);
            case 4012:
                return context.getString(R.string.errcode_4012);
            case 4013:
                return context.getString(R.string.errcode_4013);
            case 4014:
                return context.getString(R.string.errcode_4014);
            case 4015:
                return context.getString(R.string.errcode_4015);
            case 4016:
                return context.getString(R.string.errcode_4016);
            case 4017:
                return context.getString(R.string.errcode_4017);
            case 4018:
                return context.getString(R.string.errcode_4018);
            case 4020:
                return context.getString(R.string.errcode_4020);
            case 4038:
                return context.getString(R.string.errcode_4038);
            case 4040:
                return context.getString(R.string.errcode_4040);
            // Every code from 4106 to 4155 has its own case. The codes 4041 to 4105 before this
            // run and 4156 to 4159 after it have none.
            case 4106:
                return context.getString(R.string.errcode_4106);
            case 4107:
                return context.getString(R.string.errcode_4107);
            case 4108:
                return context.getString(R.string.errcode_4108);
            case 4109:
                return context.getString(R.string.errcode_4109);
            case 4110:
                return context.getString(R.string.errcode_4110);
            case 4111:
                return context.getString(R.string.errcode_4111);
            case 4112:
                return context.getString(R.string.errcode_4112);
            case 4113:
                return context.getString(R.string.errcode_4113);
            case 4114:
                return context.getString(R.string.errcode_4114);
            case 4115:
                return context.getString(R.string.errcode_4115);
            case 4116:
                return context.getString(R.string.errcode_4116);
            case 4117:
                return context.getString(R.string.errcode_4117);
            case 4118:
                return context.getString(R.string.errcode_4118);
            case 4119:
                return context.getString(R.string.errcode_4119);
            case 4120:
                return context.getString(R.string.errcode_4120);
            case 4121:
                return context.getString(R.string.errcode_4121);
            case 4122:
                return context.getString(R.string.errcode_4122);
            case 4123:
                return context.getString(R.string.errcode_4123);
            case 4124:
                return context.getString(R.string.errcode_4124);
            case 4125:
                return context.getString(R.string.errcode_4125);
            case 4126:
                return context.getString(R.string.errcode_4126);
            case 4127:
                return context.getString(R.string.errcode_4127);
            case 4128:
                return context.getString(R.string.errcode_4128);
            case 4129:
                return context.getString(R.string.errcode_4129);
            case 4130:
                return context.getString(R.string.errcode_4130);
            case 4131:
                return context.getString(R.string.errcode_4131);
            case 4132:
                return context.getString(R.string.errcode_4132);
            case 4133:
                return context.getString(R.string.errcode_4133);
            case 4134:
                return context.getString(R.string.errcode_4134);
            case 4135:
                return context.getString(R.string.errcode_4135);
            case 4136:
                return context.getString(R.string.errcode_4136);
            case 4137:
                return context.getString(R.string.errcode_4137);
            case 4138:
                return context.getString(R.string.errcode_4138);
            case 4139:
                return context.getString(R.string.errcode_4139);
            case 4140:
                return context.getString(R.string.errcode_4140);
            case 4141:
                return context.getString(R.string.errcode_4141);
            case 4142:
                return context.getString(R.string.errcode_4142);
            case 4143:
                return context.getString(R.string.errcode_4143);
            case 4144:
                return context.getString(R.string.errcode_4144);
            case 4145:
                return context.getString(R.string.errcode_4145);
            case 4146:
                return context.getString(R.string.errcode_4146);
            case 4147:
                return context.getString(R.string.errcode_4147);
            case 4148:
                return context.getString(R.string.errcode_4148);
            case 4149:
                return context.getString(R.string.errcode_4149);
            case 4150:
                return context.getString(R.string.errcode_4150);
            case 4151:
                return context.getString(R.string.errcode_4151);
            case 4152:
                return context.getString(R.string.errcode_4152);
            case 4153:
                return context.getString(R.string.errcode_4153);
            case 4154:
                return context.getString(R.string.errcode_4154);
            case 4155:
                return context.getString(R.string.errcode_4155);
            case 4160:
                return context.getString(R.string.errcode_4160);
            case 4161:
                return context.getString(R.string.errcode_4161);
            case 4162:
                return context.getString(R.string.errcode_4162);
            case 4163:
                return context.getString(R.string.errcode_4163);
            case 4164:
                return context.getString(R.string.errcode_4164);
            case 4165:
                return context.getString(R.string.errcode_4165);
            case 4166:
                return context.getString(R.string.errcode_4166);
            case 4167:
                return context.getString(R.string.errcode_4167);
            // Codes 4168 to 4218 have no case; 4219 stands alone before the 4400 to 4404 run.
            case 4219:
                return context.getString(R.string.errcode_4219);
            case 4400:
                return context.getString(R.string.errcode_4400);
            case 4401:
                return context.getString(R.string.errcode_4401);
            case 4402:
                return context.getString(R.string.errcode_4402);
            case 4403:
                return context.getString(R.string.errcode_4403);
            case 4404:
                return context.getString(R.string.errcode_4404);
            // Codes 5008 and 5009 are absent, so they get the default text.
            case 5000:
                return context.getString(R.string.errcode_5000);
            case 5001:
                return context.getString(R.string.errcode_5001);
            case 5002:
                return context.getString(R.string.errcode_5002);
            case 5003:
                return context.getString(R.string.errcode_5003);
            case 5004:
                return context.getString(R.string.errcode_5004);
            case 5005:
                return context.getString(R.string.errcode_5005);
            case 5006:
                return context.getString(R.string.errcode_5006);
            case 5007:
                return context.getString(R.string.errcode_5007);
            // Codes 5010 to 5015 form a contiguous run.
            case 5010:
                return context.getString(R.string.errcode_5010);
            case 5011:
                return context.getString(R.string.errcode_5011);
            case 5012:
                return context.getString(R.string.errcode_5012);
            case 5013:
                return context.getString(R.string.errcode_5013);
            case 5014:
                return context.getString(R.string.errcode_5014);
            // Reached for 5015 only when the object argument was null, because a non-null object
            // already returned above.
            case 5015:
                return context.getString(R.string.errcode_5015);
            // 5050 is the highest mapped code; 5016 to 5049 and anything above 5050 fall to the
            // default.
            case 5050:
                return context.getString(R.string.errcode_5050);
            // Every unmapped code, including zero and negative values, resolves to the weizhi
            // string.
            default:
                return context.getString(R.string.weizhi);
        }

    }


    /**
     * Same lookup pattern as getError, over a separate code set with tterrcode_ resource keys.
     * There is no special case, so every mapped code returns its packaged text. A null code throws
     * NullPointerException at the switch.
     */
    public static String getTTLockError(Context context, Integer code,Object object) {
        // The cases are in no numeric order. Since each one returns and no label repeats,
        // reordering them changes nothing, but a duplicate label would not compile.
        switch (code) {
            case 0:
                return context.getString(R.string.tterrcode_0);
            case 2:
                return context.getString(R.string.tterrcode_2);
            case 49:
                return context.getString(R.string.tterrcode_49);
            // Codes above 1000 are spread across the switch: 1024, 1025, 1027 to 1033 and 1040 to
            // 1043 are mapped, while 1026 and 1034 to 1039 are not.
            case 1025:
                return context.getString(R.string.tterrcode_1025);
            case 1042:
                return context.getString(R.string.tterrcode_1042);
            case 1:
                return context.getString(R.string.tterrcode_1);
            case 13:
                return context.getString(R.string.tterrcode_13);
            case 16:
                return context.getString(R.string.tterrcode_16);
            case 19:
                return context.getString(R.string.tterrcode_19);
            case 22:
                return context.getString(R.string.tterrcode_22);
            case 29:
                return context.getString(R.string.tterrcode_29);
            case 32:
                return context.getString(R.string.tterrcode_32);
            // Among 0 to 33, codes 4, 9, 12 and 25 have no case, nor does anything from 34 to 47;
            // 48 and 49 are mapped further up.
            case 3:
                return context.getString(R.string.tterrcode_3);
            case 48:
                return context.getString(R.string.tterrcode_48);
            case 23:
                return context.getString(R.string.tterrcode_23);
            // This is the only negative code. Its key ends in fu1 instead of the number because a
            // minus sign cannot appear in a resource name.
            case -1:
                return context.getString(R.string.tterrcode_fu1);
            case 5:
                return context.getString(R.string.tterrcode_5);
            case 8:
                return context.getString(R.string.tterrcode_8);
            case 15:
                return context.getString(R.string.tterrcode_15);
            case 1024:
                return context.getString(R.string.tterrcode_1024);
            case 31:
                return context.getString(R.string.tterrcode_31);
            case 24:
                return context.getString(R.string.tterrcode_24);
            case 21:
                return context.getString(R.string.tterrcode_21);
            case 11:
                return context.getString(R.string.tterrcode_11);
            case 1030:
                return context.getString(R.string.tterrcode_1030);
            case 18:
                return context.getString(R.string.tterrcode_18);
            case 30:
                return context.getString(R.string.tterrcode_30);
            case 17:
                return context.getString(R.string.tterrcode_17);
            case 1041:
                return context.getString(R.string.tterrcode_1041);
            case 6:
                return context.getString(R.string.tterrcode_6);
            case 10:
                return context.getString(R.string.tterrcode_10);
            case 20:
                return context.getString(R.string.tterrcode_20);
            case 14:
                return context.getString(R.string.tterrcode_14);
            case 7:
                return context.getString(R.string.tterrcode_7);
            case 1027:
                return context.getString(R.string.tterrcode_1027);
            case 1028:
                return context.getString(R.string.tterrcode_1028);
            case 26:
                return context.getString(R.string.tterrcode_26);
            case 1029:
                return context.getString(R.string.tterrcode_1029);
            case 1031:
                return context.getString(R.string.tterrcode_1031);
            case 1032:
                return context.getString(R.string.tterrcode_1032);
            case 1033:
                return context.getString(R.string.tterrcode_1033);
            case 27:
                return context.getString(R.string.tterrcode_27);
            case 28:
                return context.getString(R.string.tterrcode_28);
            case 33: return  context.getString(R.string.tterrcode_33);
            case 1040: return  context.getString(R.string.tterrcode_1040);
            case 1043: return  context.getString(R.string.tterrcode_1043);


            // Unmapped codes share the same weizhi fallback string that getError uses.
            default: return  context.getString(R.string.weizhi);
        }


    }
}
