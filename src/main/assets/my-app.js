// Page script for the lesson pages built by LessonUtils.
// imageUpSrc and imageDownSrc are set by each page (data URIs of the arrow icons).
var imageUpSrc = '';
var imageDownSrc = '';

// Hides or shows the body with id contentId and swaps the icon: down while the body shows,
// up while it is hidden.
function showHideContent(icon, contentId) {
	var content = document.getElementById(contentId);
	if (content == null) return;
	if (content.style.display == 'none') {
		content.style.display = 'block';
		if (icon != null && imageDownSrc) icon.src = imageDownSrc;
	} else {
		content.style.display = 'none';
		if (icon != null && imageUpSrc) icon.src = imageUpSrc;
	}
}
