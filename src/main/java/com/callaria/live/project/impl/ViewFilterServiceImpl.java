/*
 * Finds the non-template views whose graphs reference a resource matching a given name or id.
 * filterByResource picks the field and the search text, then loads the permitted projects and the
 * cached graphs. getfilterViews walks each project's view tree, flattened by parseProjectViews,
 * and checks the "resource" data entries of every model item. Graphs missing from the cache are
 * reloaded through GraphManager.
 */
package com.callaria.live.project.impl;

import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.RowDataEntity;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.ViewFilterService;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewFilterServiceImpl implements ViewFilterService {
	private static final Log logger = LogFactory
			.getLog(ViewFilterServiceImpl.class);

	@Override
	public List<View> filterByResource(String resName, String resId,
			String projectId) {
		// With neither a name nor an id there is nothing to match, so null is returned rather than
		// an empty list.
		if ((resName == null || "".equals(resName))
				&& ((resId == null || "".equals(resId)))) {
			return null;
		}
		
		Map<String, GraphObject> graphs = GraphManager.getInstance()
				.getGraphObjects();		
		List<Project> projects = ProjectManager.getInstance().getProjectsWithPermission(projectId,"no_template");
		String resValue = resName;
		String field = "RES_NAME";
		// The name takes precedence, and the id is used only when the name is null or empty. For
		// example, name "" and id "R1" searches the RES_ID field for "r1".
		if (resName == null || "".equals(resName)) {
			resValue = resId;
			field = "RES_ID";
		}
		
		return  getfilterViews(projects,graphs,field,resValue);		
	}
	
	/**
	 * 描述：先从内存中获取视图对应的graph，获取不到再重新加载
	 * @param viewId
	 * @param graphs
	 * @return
	 */
	private GraphObject getGraphObjectByViewId(String viewId,Map<String, GraphObject> graphs){
		
		GraphObject obj=graphs.get(viewId);
		if(obj==null)
			obj=GraphManager.getInstance().reLoadGraph(viewId);
		return obj;
	}
	
	private List<View> getfilterViews(List<Project> projects,Map<String, GraphObject> graphs,String field,String resValue){

		// Lowercasing both sides makes the indexOf test below a case-insensitive substring match,
		// so "Core" matches "core-switch-1".
		resValue = resValue.toLowerCase();
		// Stays null until the first match, so callers get null when no view matches.
		List<View> result = null;
		for (Project pro : projects) {
			List<View> views = new ArrayList<View>();
			parseProjectViews(pro.getViewList(), views);
			for (View view : views) {			
				//去除访问模板视图
				if (view.isTemplate())
					continue;
				boolean found = false;
				GraphObject graphObj=getGraphObjectByViewId(view.getId(), graphs);
				// Views whose graph can be neither found in the cache nor reloaded are skipped.
				if(graphObj==null)
					continue;
				List<ModelItemObject> modelItems=graphObj.getItems();
				for(ModelItemObject item:modelItems){
					if (found)
						break;
					ModelItemDataEntry entry=item.getItemData().getBaseDataEntry("resource");
					if(entry==null||entry.getModelDataEntity()==null)
						continue;
					List<DataEntity> dataentrys = entry.getModelDataEntity().getDataEntitys();	
					
					for (DataEntity dataentry : dataentrys) {
						String value = null;
						if (dataentry instanceof RowDataEntity) {
							Map<String, Object> fields = ((RowDataEntity) dataentry)
									.getFields();
							if (fields != null) {
								value = (String) fields.get(field);
							}					
						} else if (dataentry instanceof MeasureDataEntity) {
							// A measure entry holds a resource id. For a name search the id is
							// resolved to the resource's name, and an unknown id moves on to the
							// next entry.
							value = (String) ((MeasureDataEntity) dataentry).getMeasure();
							if ("RES_NAME".equals(field)) {
								ResourceModel model = DataSourceQuery
										.getInstance()
										.getResourceById(value);
								//resource model is null
								if(model==null)
									continue;
								value = model.getName();
							}
						} else
							continue;
						if (value != null) {
							value = value.toLowerCase();
							if (value.indexOf(resValue) != -1) {
								if (result == null){
									result = new ArrayList<View>();
								}
								result.add(view);
								// Setting found stops the scan of this view's items after its
								// first match, so each flattened view is added at most once.
								found = true;
								break;
							}
						}
					}

				}

			}
		}
		return result;
	}

	private void parseProjectViews(List<View> proviews, List<View> views) {

		if (proviews != null && proviews.size() > 0) {
			for (View v : proviews) {
				if (v.getChildren() != null && v.getChildren().size() > 0) {
					// Children are added before their parent, which gives a post-order list of
					// copies.
					parseProjectViews(v.getChildren(), views);
					views.add(cloneView(v));
				} else {
					views.add(cloneView(v));
				}

			}
		}

	}

	/**
	 * The copy carries id, name and the template flag; parent, children, icon and visible keep
	 * their defaults.
	 */
	private View cloneView(View view) {
		View v = new View();
		v.setId(view.getId());
		v.setName(view.getName());
		v.setIsTemplate(view.getIsTemplate());
		return v;
	}
	
	/**
	 * Starts a thread that prints in an endless loop. Every three seconds it starts that thread
	 * again if its state is still NEW. An interrupted sleep is printed and the loop goes on.
	 */
	public static void main(String[] args) {
		Thread t = new Thread(){
			public void run() {
				while(true)
					System.out.println("running....");
			}
		};
		t.start();
		while(true){
			try {
				Thread.sleep(3000);
				if (t.getState() == Thread.State.NEW)
					t.start();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
