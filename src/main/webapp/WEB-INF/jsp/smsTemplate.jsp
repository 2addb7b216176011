<%@ page contentType="text/html;charset=UTF-8" isELIgnored="false" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>短信模板</title>
<script src="${pageContext.request.contextPath}/js/jes-table.js"></script>
</head>
<body>
<h3>短信模板</h3>
<pre>userId: ${userId}
instId: ${instId}</pre>
<div id="smsTemplateList"></div>
<script>
jesTable('smsTemplateList', 'querySmsTemplate.ajax?f=BSYS.0203&start=0&limit=100', 'smsTemplateList');
</script>
</body>
</html>
