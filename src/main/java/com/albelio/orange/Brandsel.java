/*
 * Shows a fixed grid of brand names and returns the tapped one to the caller as a result code.
 * getData turns the name table into one single-key map per cell. SimpleAdapter binds each map's
 * textview value into the griditem layout, and the click listener sets the result and finishes the
 * screen.
 */
package com.albelio.orange;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Brandsel extends BaseAct {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_brandsel);
        // curact is not declared in this class, so this assigns the field inherited from BaseAct.
        curact= this;
        Button enterbtn   = (Button)findViewById(R.id.time_backbtn);
        enterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curact.finish();
            }
        });

        GridView lsv = (GridView) this.findViewById(R.id.brandgrid);

        SimpleAdapter adapter = new SimpleAdapter(curact, getData(),
                R.layout.griditem, new String[]{"textview"},
                new int[]{R.id.textview});
// 绑定数据
        lsv.setAdapter(adapter);
        lsv.setOnItemClickListener(lcls);
        }

    AdapterView.OnItemClickListener lcls = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.d("aabbcc","pos:"+position+" id:"+id);
            // The result code is the position plus one, so the first cell returns 1 and the third
            // returns 3. This keeps taps apart from 0, which Activity.RESULT_CANCELED uses when
            // the screen is left with back. No Intent data is attached, so the caller receives
            // only the code.
            Brandsel.this.setResult(position+1, null);
            curact.finish();
        }
    };
    /**
     * Builds one map per grid cell holding a name under the key textview, which the adapter's from
     * array binds to R.id.textview.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        String[] logoStr = {"别克","标致","雪佛兰","日产","斯柯达","MG","福特","欧宝","丰田","中华","海马","长城","广汽传祺","雪铁龙","本田","菲亚特","江淮","奇瑞","马自达","斯巴鲁","大众","奔驰","宝马","凯迪拉克","比亚迪","起亚","阿尔法罗密欧","现代","奥迪","DS","Jeep","MINI","smart","宝骏","保时捷","北京汽车","北汽威旺","北汽制造","红旗","昌河","长安","长安商用","大迪","道奇","东风","东风风度","东风风神","东南","福迪","福汽启腾","福田","广汽吉奥","哈飞","哈弗","海格","福仕达","悍马","恒天","红旗","华普","华泰","黄海","吉利","吉利汽车","全球鹰","英伦","江铃驭胜","捷豹","金杯","金旅","九龙","开瑞","克莱斯勒","雷诺","理念","力帆","莲花汽车","长丰","铃木","陆风","路虎","纳智捷","讴歌","欧朗","启辰","荣威","瑞麒","三菱","萨博","双环","双龙","思铭","威麟","沃尔沃","五菱汽车","西亚特","野马","一汽","英菲尼迪","永源","中欧","中顺","中兴","众泰","雷克萨斯","GMC","观致","兰博基尼"};
        // Cells take indices 0 to 107 of logoStr in table order, so grid position and result code
        // follow the table's order.
        for (int i = 0; i < 108; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("textview",logoStr[i]);
            list.add(map);
        }
        return list;
    }
    }
