<actions><#list actions as a><action index="${a.index!}">${a.value!}</action></#list></actions>
