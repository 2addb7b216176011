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
jesForm('按条件查询', 'querySmsTemplate.ajax?f=BSYS.0203', ['start=0', 'limit=100', 'smsTemplate'], {list: 'smsTemplateList', root: 'smsTemplateList'});
jesForm('模板的用户', 'querySmsTemplateId.ajax?f=BSYS.0203', ['smsTemplateId']);
jesForm('保存模板', 'sendSmsTemplate.ajax?f=BSYS.0203', ['ssId=' + new URLSearchParams(location.search).get('ssId'), 'userStr', 'smsTemplateId', 'smsTemplateName', 'smsTemplateMsg', 'userStrType=save']);
jesForm('删除模板', 'deleteSmsTemplate.ajax?f=BSYS.0203', ['templateId']);
</script>
</body>
</html>
