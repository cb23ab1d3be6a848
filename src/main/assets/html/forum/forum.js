// Replaces the html of the element of that id (the like and thank footer of a post)
function updateUI(id, html) {
    var element = document.getElementById(id);
    if (element) {
        element.innerHTML = html;
    }
}
