/*
 * Models two lists of selectable task entries, types and topics, which share the TaskInfo shape.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class NewTaskResponse  extends BaseResponse{
	public ResultMap resultMap;

    public static class ResultMap {
        public List<TaskInfo> typeList;
        
        public List<TaskInfo> topicList;
    }
    
    public static class TaskInfo{
    	public long id;
    	public String name;
    	public boolean isneedreceipt;
    	/**
    	 * Sets id and name only; isneedreceipt stays false.
    	 */
    	public TaskInfo(long id,String name){
    		this.id = id;
    		this.name = name;
    	}
    }
}
