/*
 * Flat Serializable record that puts order, car, store, buyer and comment data in one object.
 * Every member is a private field with a plain get/set pair, with no validation, no defaults and
 * no link between fields, so each field reads null until set and setting one never updates
 * another. Money amounts use BigDecimal and timestamps use Date, except s_ordertime, which holds
 * the order time as text. PersonalCenterResult carries lists of these records.
 */
package com.lorrovik.car.main.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class OrderMultiDTO implements Serializable{
	/**
	 * These are three separate Long ids; the class never checks how car_id, id and order_id
	 * relate, and any of them may be null.
	 */
	private Long car_id;
	private Long id;
	private Long order_id;
	private Long sid;
	private Long uid;
	/**
	 * BigDecimal equals() also compares scale, so 5.0 and 5.00 are not equal; compare this amount
	 * and allprice, now_price, psychological and transactionPrice with compareTo, which returns 0
	 * for that pair.
	 */
	private BigDecimal price;
	/**
	 * A separately stored amount; nothing here derives it from price or the other amounts.
	 */
	private BigDecimal allprice;
	/**
	 * ordertime and s_ordertime are independent: setting one leaves the other unchanged, so code
	 * that fills one must also fill the other if both are read.
	 */
	private Date ordertime;
	/**
	 * No order between ordertime and orderEndTime is enforced; either can be set before, after or
	 * without the other.
	 */
	private Date orderEndTime;
	private String s_ordertime;//string类型的ordertime
	/**
	 * Boxed Integer, so an unset state is null; comparing it with == against an int unboxes it and
	 * throws NullPointerException on null.
	 */
	private Integer order_state;//订单状态（0：等待付款  1:待交易  2:订金支付失败  3：订金支付成功  4：全款支付失败  5:全款支付成功  6：车辆过户成功  7：尾款支付失败  99：车辆拍卖成功）
	/**
	 * Integer here, while Car stores its car_state as a String, so values cannot move between the
	 * two classes without conversion.
	 */
	private Integer car_state;//在售状态(0.在售)
	private String s_name;//店铺名
	
	/**
	 * car_brand is an Integer but car_series is a Long, so passing one where the other is expected
	 * needs a conversion.
	 */
	private Integer car_brand;  //品牌
	private Long car_series; //车系系列
	private Date onsale_time; //在售日期
	private String image_path;
	private Integer car_type;
	private Integer colorid;
	private Integer countryid;
	/**
	 * Separate from on_time below; the setters of the two never touch each other.
	 */
	private Date time;  //上牌时间
	private String licence_plate; //车牌归属
	private Integer price_sort; //价格排序
	private Integer date_query;  //上牌时间查询
	private String imgid_path;
	private BigDecimal now_price;
	/**
	 * The getter and setter pass the array reference itself, so writing into an array a caller
	 * holds also changes this record.
	 */
	private String[] imgPathArry;
	private String vi_no;
	private String imgid;
	private String path;
	private String userName;//用户姓名
	private String nickname;//用户昵称
	/**
	 * Capitalised field; setStore_user assigns it without this because Java is case-sensitive and
	 * the parameter store_user is a different name. The same holds for SuserName, Snickname and
	 * Shorthand.
	 */
	private Integer Store_user;//用户标识
	/**
	 * BigDecimal here, while Car keeps distance as a String.
	 */
	private BigDecimal distance;//车与用户距离
	private Date on_time;//上牌时间
	private Integer emission_standard;//排放标准
	private String SuserName;//店铺的用户姓名
	private String Snickname;//店铺的用户昵称
	/**
	 * Boxed Boolean that can be null, unlike Car's primitive is_onsale, which defaults to false;
	 * the getter here is getIs_onsale().
	 */
	private Boolean is_onsale;//是否在售
	private String comment_details;//新增删除评论信息
	private Integer star_level;//新增删除评论信息(星级)
	private String Shorthand;//CC品牌缩写
	private Integer closeOrder;
	private BigDecimal psychological;//心里价格

	private BigDecimal transactionPrice;//交易价格

	public Integer getCloseOrder() {
		return closeOrder;
	}

	public void setCloseOrder(Integer closeOrder) {
		this.closeOrder = closeOrder;
	}

	public String getS_ordertime() {
		return s_ordertime;
	}

	public void setS_ordertime(String s_ordertime) {
		this.s_ordertime = s_ordertime;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getCar_id() {
		return car_id;
	}
	
	public void setCar_id(Long car_id) {
		this.car_id = car_id;
	}

	public Long getOrder_id() {
		return order_id;
	}

	public void setOrder_id(Long order_id) {
		this.order_id = order_id;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public Date getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(Date ordertime) {
		this.ordertime = ordertime;
	}

	public Integer getOrder_state() {
		return order_state;
	}

	public void setOrder_state(Integer order_state) {
		this.order_state = order_state;
	}

	public String getS_name() {
		return s_name;
	}

	public void setS_name(String s_name) {
		this.s_name = s_name;
	}

	public Integer getCar_brand() {
		return car_brand;
	}

	public void setCar_brand(Integer car_brand) {
		this.car_brand = car_brand;
	}

	public Long getCar_series() {
		return car_series;
	}

	public void setCar_series(Long car_series) {
		this.car_series = car_series;
	}

	public Date getOnsale_time() {
		return onsale_time;
	}

	public void setOnsale_time(Date onsale_time) {
		this.onsale_time = onsale_time;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public Integer getCar_type() {
		return car_type;
	}

	public void setCar_type(Integer car_type) {
		this.car_type = car_type;
	}

	public Integer getColorid() {
		return colorid;
	}

	public void setColorid(Integer colorid) {
		this.colorid = colorid;
	}

	public Integer getCountryid() {
		return countryid;
	}

	public void setCountryid(Integer countryid) {
		this.countryid = countryid;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getLicence_plate() {
		return licence_plate;
	}

	public void setLicence_plate(String licence_plate) {
		this.licence_plate = licence_plate;
	}

	public Integer getPrice_sort() {
		return price_sort;
	}

	public void setPrice_sort(Integer price_sort) {
		this.price_sort = price_sort;
	}

	public Integer getDate_query() {
		return date_query;
	}

	public void setDate_query(Integer date_query) {
		this.date_query = date_query;
	}

	public String getImgid_path() {
		return imgid_path;
	}

	public void setImgid_path(String imgid_path) {
		this.imgid_path = imgid_path;
	}

	public BigDecimal getNow_price() {
		return now_price;
	}

	public void setNow_price(BigDecimal now_price) {
		this.now_price = now_price;
	}

	public String[] getImgPathArry() {
		return imgPathArry;
	}

	public void setImgPathArry(String[] imgPathArry) {
		this.imgPathArry = imgPathArry;
	}

	public String getVi_no() {
		return vi_no;
	}

	public void setVi_no(String vi_no) {
		this.vi_no = vi_no;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getStore_user() {
		return Store_user;
	}

	public void setStore_user(Integer store_user) {
		Store_user = store_user;
	}

	public BigDecimal getDistance() {
		return distance;
	}

	public void setDistance(BigDecimal distance) {
		this.distance = distance;
	}

	public Date getOn_time() {
		return on_time;
	}

	public void setOn_time(Date on_time) {
		this.on_time = on_time;
	}

	public Integer getEmission_standard() {
		return emission_standard;
	}

	public void setEmission_standard(Integer emission_standard) {
		this.emission_standard = emission_standard;
	}

	public BigDecimal getAllprice() {
		return allprice;
	}

	public void setAllprice(BigDecimal allprice) {
		this.allprice = allprice;
	}

	public Integer getCar_state() {
		return car_state;
	}

	public void setCar_state(Integer car_state) {
		this.car_state = car_state;
	}

	public String getSuserName() {
		return SuserName;
	}

	public void setSuserName(String suserName) {
		SuserName = suserName;
	}

	public String getSnickname() {
		return Snickname;
	}

	public void setSnickname(String snickname) {
		Snickname = snickname;
	}

	public Boolean getIs_onsale() {
		return is_onsale;
	}

	public void setIs_onsale(Boolean is_onsale) {
		this.is_onsale = is_onsale;
	}

	public Date getOrderEndTime() {
		return orderEndTime;
	}

	public void setOrderEndTime(Date orderEndTime) {
		this.orderEndTime = orderEndTime;
	}

	public String getComment_details() {
		return comment_details;
	}

	public void setComment_details(String comment_details) {
		this.comment_details = comment_details;
	}

	public Integer getStar_level() {
		return star_level;
	}

	public void setStar_level(Integer star_level) {
		this.star_level = star_level;
	}

	public String getShorthand() {
		return Shorthand;
	}

	public void setShorthand(String shorthand) {
		Shorthand = shorthand;
	}

	public BigDecimal getPsychological() {
		return psychological;
	}

	public void setPsychological(BigDecimal psychological) {
		this.psychological = psychological;
	}

	public BigDecimal getTransactionPrice() {
		return transactionPrice;
	}

	public void setTransactionPrice(BigDecimal transactionPrice) {
		this.transactionPrice = transactionPrice;
	}
}
