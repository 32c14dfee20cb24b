/*
 * Lazily created singleton that carries the fetched violation list and the tapped row's index
 * between screens.
 */
package com.albelio.orange;

import org.json.JSONArray;

public class IllegalData {
	private  static IllegalData single = null;

    public int inx;
    public JSONArray data;

    private IllegalData(){}

    public static IllegalData getInstance(){

        if(single == null){

            single = new IllegalData();

        }

        return single;

    }
}
