/*
 * Models one node of a region tree with a code, a name, pinyin, a parent link and a child list,
 * and carries that node through a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order (code, name, pinyin, parent, children), or the fields read back shifted.
 */
package com.cyvorio.teacher.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CityModel implements Parcelable {

	private String code;

	private String name;
	
	private String pinyin;
	
	private CityModel parent;
	
	private List children;
	
    public CityModel(String code,String name) {
    	this.code = code;
    	this.name = name;
	}

    public String getCode() {
        return code;
    }
    
    public void setParent(CityModel parent){
    	this.parent = parent;
    }
    
    public void setPinyin(String pinyin){
    	this.pinyin = pinyin;
    }
    
    public void setChildren(List children){
    	this.children = children;
    }

    public String getName() {
        return name;
    }
    
    public String getPinyin(){
    	return pinyin;
    }
    
    public CityModel getParent(){
    	return parent;
    }
    
    /**
     * The default node gets code "0" and empty name and pinyin, while parent and children stay
     * null until their setters run.
     */
    public CityModel(){
    	code = "0";
    	name = "";
    	pinyin = "";
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public List getChildren(){
    	return children;
    }
    
    public static final Parcelable.Creator<CityModel> CREATOR = new Parcelable.Creator<CityModel>() {
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(pinyin);
        // The parent is written as a nested parcelable through its own writeToParcel, so its
        // fields, parent and children are written along with this node.
        dest.writeParcelable(parent, flags);
        dest.writeList(children);
    }

    CityModel(Parcel in){
        code = in.readString();
        name = in.readString();
        pinyin = in.readString();
        parent = in.readParcelable(CityModel.class.getClassLoader());
        // A new list is assigned before readList fills it, so children is never null after
        // unparcelling, even if the writer had none.
        children = new ArrayList();
        in.readList(children,CityModel.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        // Two nodes are equal only when this node's code and name are non-null and match the
        // other's, so a node with a null code equals only itself.
        if(this == o){
            return true;
        }
        CityModel cityModel = (CityModel) o;
        return (code!=null&&code.equals(cityModel.code)&&name!=null&&name.equals(cityModel.name));
    }

    /**
     * A constant hash is consistent with equals, since equal nodes always share it.
     */
    @Override
    public int hashCode() {
        return 0;
    }


}
