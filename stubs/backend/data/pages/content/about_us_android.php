<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>About Hikely</title></head>
<body><h1>About Hikely</h1><p>Hikely helps you find trails, record your hikes and follow a trail with voice alerts.</p></body></html>
