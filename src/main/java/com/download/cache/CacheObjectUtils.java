/*
 * Keeps process-wide static caches for a download screen and answers size and existence queries
 * over them. The full tree has three parts: a list of parent entries, child lists keyed by parent
 * position, and unit lists keyed by a flattened child index. Separate lists hold beans queued for
 * download, beans queued for deletion, cached beans and active DownloadUtil workers. Sizes come
 * from DownloadHelper's resource list, matched by unit id and number, summed in bytes and shown as
 * MB. The filtered "has" tree is rebuilt from the full tree and keeps only entries with an
 * unpacked file on disk, so it must be rebuilt after the full tree is loaded.
 */
package com.download.cache;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.download.DownloadHelper;
import com.download.cache.mult_thread.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.VersionBean;
import module.user.DownloadBean;

public class CacheObjectUtils {

	/**
	 * Filled by addDownloadDataToList when add is true and the unpacked file is missing;
	 * deleteList gets the bean when add is false.
	 */
	private static List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
	
	private static List<DownloadBean> deleteList = new ArrayList<DownloadBean>();
	
	private static List<DownloadBean> cachingList = new ArrayList<DownloadBean>();
	
	private static List<DownloadUtil> downloadUtils = new ArrayList<DownloadUtil>();
	
	private static List<VersionBean> parentDatas = new ArrayList<VersionBean>();
	
	/**
	 * Keyed by the parent position passed to addChildDatasToArrays.
	 */
	private static SparseArray<List<VersionBean>> childArrays = new SparseArray<List<VersionBean>>();
	
	/**
	 * Keyed by a flat index: the child position plus the child counts of all earlier parents,
	 * which queryUnitDatas recomputes on every lookup.
	 */
	private static SparseArray<List<VersionBean>> unitArrays = new SparseArray<List<VersionBean>>();
	
	/**
	 * This list and the two arrays below are filtered copies rebuilt by the addXxxDataToList
	 * methods; their keys are compacted to 0, 1, 2… and empty groups are skipped.
	 */
	private static List<VersionBean> hasParentDatas = new ArrayList<VersionBean>();
	
	private static SparseArray<List<VersionBean>> hasChildArrays = new SparseArray<List<VersionBean>>();
	
	private static SparseArray<List<VersionBean>> hasUnitArrays = new SparseArray<List<VersionBean>>();

	private static boolean isReloadDownloadDatas = true;
	
	private static boolean isReloadDownloadDatass = true;

	/**
	 * After addChildDataToList, this holds the number of parents that have at least one child with
	 * a downloaded unit.
	 */
	public static int parentIndex = 0;
	
	/**
	 * After addUnitDataToList, this holds the number of children that have at least one downloaded
	 * unit.
	 */
	public static int childIndex = 0;

	/**
	 * 拷贝总父级数据信息
	 * @param dataList
	 */
	public static void copyParentDatas(List<VersionBean> dataList){
		// Appends rather than replaces, so clearParentDatas has to run first or entries repeat.
		parentDatas.addAll(dataList);
	}
	

	/**
	 * 获取父级数据
	 * @return
	 */
	public static List<VersionBean> getParentDatas(){
		// Returns the live list, so changes made by the caller change the cache itself.
		return parentDatas;
	}
	/**
	 * 添加单个父节点到父节点数据集
	 * @param object
	 * @param position
	 */
	public static void addParentElement(VersionBean object,int position){
		parentDatas.add(position, object);
	}
	
	/**
	 * 清空父节点数据
	 */
	public static void clearParentDatas(){
		parentDatas.clear();
	}
	
	/**
	 * 为每个父级添加子级信息
	 * @param dataList
	 * @param index
	 */
	public static void addChildDatasToArrays(List<VersionBean> dataList,int index){
		// put replaces any list already stored at this index.
		childArrays.put(index, dataList);
	}
	
	/**
	 * 查询选中父级的子级信息
	 * @param parent_pos
	 * @return
	 */
	public static List<VersionBean> queryChildDatas(int parent_pos){
		List<VersionBean> dataList = null;
		// Returns null unless the map holds more entries than parent_pos and the key exists. For
		// example, with keys 0 and 5 and parent_pos 5, the check 2 > 5 fails and null is returned.
		if(childArrays.size() > parent_pos){
			for (int i = 0; i < childArrays.size(); i++) {
			    int key = childArrays.keyAt(i);
			    if(key == parent_pos){
			    	dataList = childArrays.get(key);
			    	break;
			    }
			}
		}
		
		return dataList;
	}
	
	/**
	 * CacheObjectUtils获取下载目录子节点总个数
	 * @return
	 */
	public static int getChildArraysSize(){
		return childArrays.size();
	}
	
	/**
	 * 清除子节点数据
	 */
	public static void clearChildDatas(){
		childArrays.clear();
	}
	
	/**
	 * 添加单位至单位组数据
	 * @param dataList
	 * @param index
	 */
	public static void addUnitDatasToArrays(List<VersionBean> dataList,int index){
		unitArrays.put(index, dataList);
	}
	

	/**
	 * 
	 * 查询出所选中子节点的所属单位信息,type = 0，查询所有单位，=1，查询已下载的单位
	 * @param context
	 * @param parent_pos  父级节点
	 * @param index 父级目录下子节点
	 * @return
	 */
	public static List<VersionBean> queryUnitDatas(Context context,int parent_pos,int index,int type){
		// The offset turns (parent, child) into the flat key. For example, if parents 0 and 1 have
		// 3 and 2 children, parent_pos 2 with index 1 looks up key 6.
		int count = 0;
		for (int i = 0; i < parent_pos; i++) {
			count += queryChildDatas(i).size();
		}
		List<VersionBean> dataList = new ArrayList<VersionBean>();
		for (int ii = 0; ii < unitArrays.size(); ii++) {
			int key_i = unitArrays.keyAt(ii);
			if(key_i == (index+count)){
				// Type 0 returns the stored list itself, so editing it edits the cache; type 1
				// builds a new list filtered by IsExistUnitFile; any other type returns an empty
				// list.
				if(type == 0){
					dataList = unitArrays.get(key_i);
					break;
				}
				else if(type == 1){
					/**对已下载查询进行过滤**/
					List<VersionBean> temp_list =  unitArrays.get(key_i);
					// SparseArray keys are unique, so at most one key matches here even though
					// this branch does not break.
					for (VersionBean obj : temp_list) {
						if(IsExistUnitFile(context, obj)){
							dataList.add(obj);
						}
					}
				}
			}
		}
		
		return dataList;
	}

	/**
	 * Both reload flags are only stored and read through these accessors; nothing in this class
	 * acts on them.
	 */
	public static void setIsReloadDownloadDatas(boolean reload){
		isReloadDownloadDatas = reload;
	}
	
	public static void setIsReloadDownloadDatass(boolean reload){
		isReloadDownloadDatass = reload;
	}
	
	public static boolean getIsReloadDownloadDatas(){
		return isReloadDownloadDatas;
	}
	
	public static boolean getIsReloadDownloadDatass(){
		return isReloadDownloadDatass;
	}
	
	/**
	 * 添加下载的节点到列表
	 * @param object
	 */
	public static void addDownloadDataToList(Context context,VersionBean object,boolean add){
		// The unit is matched in DownloadHelper's resource list by id and unit number.
		String unitId = object.id;
		String unitNo = object.unitno;
		List<DownloadBean> list_ = DownloadHelper.getDownloadResoucesDatas();
		if(list_.size() < 1){
			Log.e("CacheObjectUtils", "下载资源的路径数组为空!");
		}
		else{
			DownloadBean data = DownloadHelper.getDownloadObiect(list_,unitId, unitNo);
			if(data != null){
				if(data.size != null && data.size.length() > 0){
					// The size string is read as a byte count; Integer.parseInt throws
					// NumberFormatException for a non-numeric value.
					int length = Integer.parseInt(data.size);
					String path = data.path;
					String unitno = data.unitNo;
					boolean isExistFile = DownloadHelper.UpZipFileIsExists(context,path,unitno);
					// A zero size adds nothing. With add false the bean goes to deleteList whether
					// or not the file exists. Neither list is checked for duplicates.
					if(length > 0){
						if(!isExistFile && add){
							downloadList.add(data);
						}
						else if(!add)
							deleteList.add(data);
					}
				}
			}
		}
	}
	
	/**
	 * 获取下载的列表
	 * @return
	 */
	public static List<DownloadBean> getDownloadList(){
		return downloadList;
	}
	
	public static void clearDownloadList(){
		downloadList.clear();
	}
	
	/**
	 * 判断是否存在文件
	 * @param context
	 * @param object
	 * @return
	 */
	public static boolean IsExistUnitFile(Context context,VersionBean object){
		// Uses the same lookup as addDownloadDataToList and returns true only when the size is
		// positive and the unpacked file exists.
		boolean isexist = false;
		String unitId = object.id;
		String unitNo = object.unitno;
		List<DownloadBean> list_ = DownloadHelper.getDownloadResoucesDatas();
		if(list_.size() >= 1){
			DownloadBean data = DownloadHelper.getDownloadObiect(list_,unitId, unitNo);
			if(data != null){
				if(data.size != null && data.size.length() > 0){
					String path = data.path;
					String unitno = data.unitNo;
					int length = Integer.parseInt(data.size);
					boolean isExistFile = DownloadHelper.UpZipFileIsExists(context,path, unitno);
					if(length > 0){
						if(isExistFile){
							isexist = true;
						}
					}
				}
			}
		}
		
		return isexist;
	}
	
	/**
	 * 获取要删除的文件的列表
	 * @return
	 */
	public static List<DownloadBean> getDeleteList(){
		return deleteList;
	}
	
	public static void clearDeleteList(){
		deleteList.clear();
	}
	
	/**
	 * 重复点击下载时，拷贝缓存到新缓存列表
	 * @param next_list 新的下载集合
	 * @param pre_list 原来的下载集合
	 */
	public static void copyCachingDataList(List<DownloadBean> next_list,List<DownloadBean> pre_list){
		// Appends the previous list and then the new one without removing duplicates: pre [A,B]
		// and next [B,C] give [A,B,B,C].
		cachingList.clear();
		/**如果原来下载列表为空，则可直接拷贝新下载数据列表**/
		if(pre_list.size() < 1){
			cachingList.addAll(next_list);
		}
		else{
			cachingList.addAll(pre_list);
			for (DownloadBean obj : next_list) {
				cachingList.add(obj);
			}
		}
	}
	
	/**
	 * 添加对象到缓存列表（已存在则不添加）
	 * @param object
	 */
	public static void addCachingObjectToList(DownloadBean object){
		boolean isExist = false;
		for (DownloadBean obj : cachingList) {
			// Entries are matched by unitid only, so a different bean with the same unitid is not
			// added.
			if(object.unitid.equals(obj.unitid)){
				isExist = true;
				break;
			}
		}
		
		if(!isExist)
			cachingList.add(object);
	}
	
	/**
	 * 移除指定id的数据项
	 * @param object_id
	 */
	public static void removeCachingObject(String object_id){
		Log.e("CacheObjectUtils", "remove object id:="+object_id);
		DownloadBean temp_object = null;
		for (DownloadBean obj : cachingList) {
			// An empty id never matches, and only the first bean with a matching unitid is
			// removed.
			if(object_id.length() > 0){
				if(object_id.equals(obj.unitid)){
					temp_object = obj;
					break;
				}
			}
		}
		
		/**如果非空则移除数据**/
		if(temp_object != null){
			Log.e("CacheObjectUtils", "remove object success!");
			cachingList.remove(temp_object);
		}
	}
	
	/**
	 * 清空缓存列表
	 */
	public static void clearCachingDataList(){
		cachingList.clear();
	}
	
	public static List<DownloadBean> getCachingDataList(){
		return cachingList;
	}
	
	/**
	 * 获取下载的数量
	 * @return
	 */
	public static int getDownloadCount(List<DownloadBean> list){
		return list.size();
	}
	
	/**
	 * 获取下载的文件大小
	 * @return
	 */
	public static int getDownloadLength(List<DownloadBean> list){
		// Sums the sizes as int bytes and divides by 1024 twice with integer division. For
		// example, 3,000,000 bytes gives 2929 and then 2 MB.
		int length = 0;
		if(list.size() < 1){
			length = 0;
		}else{
			for (DownloadBean obj : list) {
				length += Integer.parseInt(obj.size);
			}
			length = length/1024/1024;
		}
		return length;
	}
	
	/**
	 * 向列表添加下载器
	 * @param downloadUtil
	 */
	public static void addDownloadUtils(DownloadUtil downloadUtil){
		boolean isExist = false;
		// Duplicates are matched by util_id; stored workers with a null util_id are never treated
		// as duplicates.
		for(DownloadUtil obj : downloadUtils){
			String unitId = obj.util_id;
			if(unitId != null){
				if(unitId.equals(downloadUtil.util_id)){
					isExist = true;
					break;
				}
			}
		}
		
		if(!isExist)
			downloadUtils.add(downloadUtil);
	}
	
	/**
	 * 获取下载集合
	 * @return
	 */
	public static List<DownloadUtil> getDownloadUtils(){
		return downloadUtils;
	}
	
	/**
	 * 查询指定的下载器
	 * @param id
	 * @return
	 */
	public static DownloadUtil query_DluObj(long id){
		DownloadUtil object = null;

        for (DownloadUtil obj : downloadUtils) {
            // Parses util_id as an int and compares it with id narrowed to int.
            int util_id = Integer.parseInt(obj.util_id);
            int unitId = (int)id;
            if(util_id == unitId){
                object = obj;
                break;
            }
        }

		return object;
	}
	
	public static void removeDownloadUtils(String unitId){
		DownloadUtil object = null;
		for (DownloadUtil obj : downloadUtils) {
			// There is no break, so the last matching worker is chosen. If none matches,
			// remove(null) removes nothing unless a null entry is stored.
			if(Integer.parseInt(obj.util_id) == Integer.parseInt(unitId)){
				object = obj;
			}
		}
		downloadUtils.remove(object);
	}
	
	
	public static void clearDownloadUtils(){
		downloadUtils.clear();
	}
	
	/**
	 * 重置控制标志位
	 */
	public static void resetCacheDatas(){
		List<VersionBean> parent_list = getParentDatas();
		for (int i = 0; i < parent_list.size(); i++) {
			VersionBean parent_object = parent_list.get(i);
			// A parent with flag 1 is reset and its children are left as they are; otherwise each
			// child with flag 1 is reset.
			if(parent_object.flag == 1)
				parent_object.flag = 0;
			else{
				/**查找子节点的值**/
				List<VersionBean> child_list = queryChildDatas(i);
				if(child_list == null){
					// A parent without a child list is skipped, and later parents are still reset.
					continue;
				}
				for (int ci = 0; ci < child_list.size(); ci++) {
					VersionBean child_element = child_list.get(ci);
					if(child_element.flag == 1)
						child_element.flag = 0;
				}
			}
		}
	}
	
	/**
	 * 查找父级目录下的所有资源大小
	 * @param position
	 * @param type
	 * @return
	 */
	public static float queryParentsLength(int position, int type){
		float totalLength = 0;
		List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
		if(res_list.size() < 1){
			Log.e("CacheObjectUtils", "下载资源的路径数组为空!");
		}
		else{
			/**查找子节点**/
			List<VersionBean> childList = null;
			// Type 1 reads the filtered tree and any other type reads the full tree. Passing a
			// null context to queryUnitDatas works with type 0 because the context is only used
			// for type 1.
			if(type == 1){
				childList = queryHasChildDatas(position);
			}else{
				childList = queryChildDatas(position);
			}
			
			if(childList.size() > 0){
				/**遍历子节点**/
				for (int ci = 0; ci < childList.size(); ci++) {
					/**查找所属的单位组**/
					List<VersionBean> unitList = null;
					if(type == 1){
						unitList =  queryHasUnitDatas(position, ci);
					}
					else
						unitList = queryUnitDatas(null,position,ci,0);
					if(unitList != null){
						/**遍历单位**/
						for (VersionBean unit_obj : unitList) {
							String unitId = unit_obj.id;
							String unitNo = unit_obj.unitno;
							DownloadBean data = DownloadHelper.getDownloadObiect(res_list, unitId, unitNo);
							if(data != null){
								if(data.size != null && data.size.length() > 0){
									int length = Integer.parseInt(data.size);
									totalLength += length;
								}
							}
						}
					}
				}
			}
			
			/**换为MB单位**/
			double d_totalLength = totalLength/1024.00f/1024.00f;
			// Converts bytes to MB rounded to two decimals. For example, 1,500,000 bytes gives
			// 1.4305…, which rounds to 143 and then 1.43.
			totalLength = (float) (Math.round(d_totalLength*100)/100.00f);
			
		}
		
		return totalLength;
	}
	
	/**
	 * 查找子级目录下的所有资源大小
	 * @param parentpos
	 * @param position
	 * @param type
	 * @return
	 */
	public static float queryChildsLength(int parentpos, int position, int type){
		float totalLength = 0;
		List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
		if(res_list.size() < 1){
			Log.e("CacheObjectUtils", "下载资源的路径数组为空!");
			totalLength = 0;
		}
		else{
			/**查找所属的单位组**/
			List<VersionBean> unitList = null;
			// Sums only the units of one child, chosen by type as in queryParentsLength, and
			// converts to MB the same way.
			if(type == 1){
				unitList =  queryHasUnitDatas(parentpos, position);
			}
			else
				unitList = queryUnitDatas(null,parentpos,position,0);
			if(unitList != null){
				/**遍历单位**/
				for (VersionBean unit_obj : unitList) {
					String unitId = unit_obj.id;
					String unitNo = unit_obj.unitno;
					DownloadBean data = DownloadHelper.getDownloadObiect(res_list, unitId, unitNo);
					if(data != null){
						if(data.size != null && data.size.length() > 0){
							int length = Integer.parseInt(data.size);
							totalLength += length;
						}
					}
				}
			}
			
			/**换为MB单位**/
			double d_totalLength = totalLength/1024.00f/1024.00f;
			totalLength = (float) (Math.round(d_totalLength*100)/100.00f);
			
		}
		
		return totalLength;
	}

	
	/**
	 * 查询出指定单位的所有下载资源大小
	 * @param unit_object
	 * @return
	 */
	public static float queryUnitLength(VersionBean unit_object){
		float totalLength = 0;
		List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
		if(res_list.size() < 1){
			Log.e("CacheObjectUtils", "下载资源的路径数组为空!");
			totalLength = 0;
		}
		else{
			String unitId = unit_object.id;
			String unitNo = unit_object.unitno;
			// A single unit's size, or 0 when the unit has no matching resource or no size string.
			DownloadBean data = DownloadHelper.getDownloadObiect(res_list, unitId, unitNo);
			if(data != null){
				if(data.size != null && data.size.length() > 0){
					int length = Integer.parseInt(data.size);
					totalLength += length;
				}
			}
			/**换为MB单位**/
			double d_totalLength = totalLength/1024.00f/1024.00f;
			totalLength = (float) (Math.round(d_totalLength*100)/100.00f);
			
		}
		
		return totalLength;
	}
	
	/**
	 * 遍历子节点的单位信息是否有已下载
	 * @param context
	 * @param pos
	 * @param childList
	 * @return
	 */
	public static boolean IsExistChildFile(Context context,int pos,List<VersionBean> childList){
		boolean flag = false;
		// Stops at the first child with at least one downloaded unit; an empty childList returns
		// false.
		for (int ci = 0; ci < childList.size(); ci++) {
			/**查找所属的单位组**/
			List<VersionBean> unitList =  queryUnitDatas(context,pos,ci,1);
			if(unitList.size() > 0){
				flag = true;
				break;
			}
			else
				flag = false;
		}
		
		return flag;
	}

	/**
	 * 添加已存在的父级数据
	 * @param context
	 */
	public static void addParentDataToList(Context context){
		// Rebuilds the list in parent order. It stays empty when the resource list is empty.
		hasParentDatas.clear();
		List<VersionBean> from_list = getParentDatas();
		
		List<DownloadBean> res_list = DownloadHelper.getDownloadResoucesDatas();
		if(res_list.size() < 1){
			Log.e("CacheObjectUtils", "下载资源的路径数组为空!");
		}
		else{
			for (int j = 0; j < from_list.size(); j++) {
				/**查找所属的单位组**/
				List<VersionBean> childList = queryChildDatas(j);
				if(childList == null)
					continue;
				
				/**遍历子节点的单位信息是否有已下载**/
				boolean exist_flag = IsExistChildFile(context, j, childList);
				if(exist_flag){
					VersionBean object = from_list.get(j);
					hasParentDatas.add(object);
				}
			}
		}
	}
	
	
	/**
	 * 添加已存在的子级数据
	 * @param context
	 */
	public static void addChildDataToList(Context context){
		// Parents without a downloaded child get no key, so key k is the k-th qualifying parent.
		// This lines up with the k-th entry of hasParentDatas when both are built from the same
		// data, since both use the same type 1 unit test.
		hasChildArrays.clear();
		parentIndex = 0;
		List<VersionBean> from_list = getParentDatas();
		
		for (int j = 0; j < from_list.size(); j++) {
			List<VersionBean> temp_list = new ArrayList<>();
			/**查找指定父级的所属子级单位组**/
			List<VersionBean> childList = queryChildDatas(j);
			if(childList.size() > 0){
				/**对指定的子级所有单位组进行过滤**/
				for (int ci = 0; ci < childList.size(); ci++) {
					/**查找所属的单位组**/
					List<VersionBean> unitList =  queryUnitDatas(context,j,ci,1);
					if(unitList.size() > 0){
						temp_list.add(childList.get(ci));
					}
				}
			}
			
			if(temp_list.size() > 0){
				hasChildArrays.put(parentIndex, temp_list);
				parentIndex++;
			}
			
		}
		
		Log.e("CacheObjectUtils", "hasChildArrays--->size:="+hasChildArrays.size());
	}
	
	/**
	 * 添加有效的单位组信息
	 * @param context
	 */
	public static void addUnitDataToList(Context context){
		
		// Keys run consecutively over every child that has a downloaded unit, in parent-then-child
		// order. queryHasUnitDatas finds them through offsets taken from hasChildArrays, so both
		// must be built from the same state.
		hasUnitArrays.clear();
		childIndex = 0;
		List<VersionBean> from_list = getParentDatas();
		/**按单位进行添加**/
		for (int j = 0; j < from_list.size(); j++) {
			/**查找指定父级的所属子级单位组**/
			List<VersionBean> childList = queryChildDatas(j);
			for (int ci = 0; ci < childList.size(); ci++) {
				// Fetching with type 0 and filtering here gives the same units that type 1 would
				// return.
				List<VersionBean> unitList =  queryUnitDatas(context,j,ci,0);
				List<VersionBean> temp_list = new ArrayList<VersionBean>();
				/**遍历指定单位下的是否有存在已下载文件**/
				for (VersionBean obj : unitList) {
					if(IsExistUnitFile(context, obj)){
						temp_list.add(obj);
						
					}
				}
				if(temp_list.size() > 0){
					hasUnitArrays.put(childIndex, temp_list);
					childIndex++;
				}
			}
		}
		Log.e("CacheObjectUtils", "hasUnitArrays--->size:="+hasUnitArrays.size());
	}

	public static List<VersionBean> getHasParentDatas(){
		return hasParentDatas;
	}
	
	/**
	 * 获取有效的子节点信息
	 * @param position
	 * @return
	 */
	public static List<VersionBean> queryHasChildDatas(int position){
		List<VersionBean> dataList = null;
		// Same lookup rule as queryChildDatas, applied to the compacted keys.
		if(hasChildArrays.size() > position){
			for (int i = 0; i < hasChildArrays.size(); i++) {
			    int key = hasChildArrays.keyAt(i);
			    if(key == position){
			    	dataList = hasChildArrays.get(key);
			    	break;
			    }
			}
		}
		
		return dataList;
	}
	
	/**
	 * 获取有效的单位组的信息
	 * @param parent_pos
	 * @param position
	 * @return
	 */
	public static List<VersionBean> queryHasUnitDatas(int parent_pos,int position){
		List<VersionBean> dataList = null;
		
		/**计算index组偏移量**/
		int count = 0;
		for (int i = 0; i < parent_pos; i++) {
			count += queryHasChildDatas(i).size();
		}
		
		for (int ii = 0; ii < hasUnitArrays.size(); ii++) {
			int key_i = hasUnitArrays.keyAt(ii);
			if(key_i == (position+count)){
				dataList = hasUnitArrays.get(key_i);
				break;
			}
		}
		return dataList;
	}
	
}
